/*
 * Subclass of f1 built with a zero first argument and an ay; the overrides b, i and k each pass
 * one value read from the held b to e and to s, then call h on w's result, while h forwards to x.
 */
package com.amap.api.col._3nsl;

public final class l1 extends f1 {
    public l1(ay ayVar) {
        super(0, ayVar);
    }

    @Override // com.amap.api.col._3nsl.f1
    public final void b(int i) {
        e(this.b.v(i));
        this.b.s(this.b.v(i));
        this.b.w().h();
    }

    @Override // com.amap.api.col._3nsl.f1
    public final void h() {
        this.b.x();
    }

    @Override // com.amap.api.col._3nsl.f1
    public final void i() {
        e(this.b.i);
        this.b.s(this.b.i);
        this.b.w().h();
    }

    @Override // com.amap.api.col._3nsl.f1
    public final void k() {
        e(this.b.j);
        this.b.s(this.b.j);
        this.b.w().h();
    }
}
