/*
 * Stand-in for the ZBar scanner's QrConfig: keeps every option the app sets through the builder.
 * The builder (a_2) and its setters carry obfuscated names, so each option is kept in the field
 * named after the setter that sets it; a() builds the config.
 */
package cn.bertsir.zbar;

public class QrConfig {

    public String d;
    public String j;
    public String u;
    public boolean g;
    public boolean i;
    public boolean k;
    public boolean p;
    public boolean q;
    public boolean r;
    public boolean s;
    public int b;
    public int c;
    public int e;
    public int f;
    public int h;
    public int l;
    public int m;
    public int n;
    public int o;
    public int t;
    public int v;

    /** QrConfig.Builder under its obfuscated name. */
    public static class a_2 {
        private final QrConfig config = new QrConfig();

        public a_2() {
        }

        public a_2 d(String value) {
            config.d = value;
            return this;
        }

        public a_2 j(String value) {
            config.j = value;
            return this;
        }

        public a_2 u(String value) {
            config.u = value;
            return this;
        }

        public a_2 g(boolean value) {
            config.g = value;
            return this;
        }

        public a_2 i(boolean value) {
            config.i = value;
            return this;
        }

        public a_2 k(boolean value) {
            config.k = value;
            return this;
        }

        public a_2 p(boolean value) {
            config.p = value;
            return this;
        }

        public a_2 q(boolean value) {
            config.q = value;
            return this;
        }

        public a_2 r(boolean value) {
            config.r = value;
            return this;
        }

        public a_2 s(boolean value) {
            config.s = value;
            return this;
        }

        public a_2 b(int value) {
            config.b = value;
            return this;
        }

        public a_2 c(int value) {
            config.c = value;
            return this;
        }

        public a_2 e(int value) {
            config.e = value;
            return this;
        }

        public a_2 f(int value) {
            config.f = value;
            return this;
        }

        public a_2 h(int value) {
            config.h = value;
            return this;
        }

        public a_2 l(int value) {
            config.l = value;
            return this;
        }

        public a_2 m(int value) {
            config.m = value;
            return this;
        }

        public a_2 n(int value) {
            config.n = value;
            return this;
        }

        public a_2 o(int value) {
            config.o = value;
            return this;
        }

        public a_2 t(int value) {
            config.t = value;
            return this;
        }

        public a_2 v(int value) {
            config.v = value;
            return this;
        }

        public QrConfig a() {
            return config;
        }
    }
}
