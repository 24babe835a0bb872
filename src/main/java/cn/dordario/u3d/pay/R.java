package cn.dordario.u3d.pay;

public final class R {
    private R() {
    }
}
