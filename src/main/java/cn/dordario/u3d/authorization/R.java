package cn.dordario.u3d.authorization;

public final class R {
    private R() {
    }
}
