/*
 * Holds twenty-six lists of CityModel as a plain bean, one in each field from a through z, with a
 * getter and a setter for each field. Nothing here builds or checks data: every field starts null
 * and keeps whatever list reference its setter last received.
 */
package com.solrinor.bean;

import java.util.List;

/**
 * Has only the implicit no-argument constructor and the accessor pairs getA/setA through
 * getZ/setZ. This follows the JavaBean naming that reflection-based mappers match against property
 * names.
 */
public class InternationalCodeBean {
    /**
     * These fields are package-private and have no initializer. Each list is null until it is set,
     * and classes in com.solrinor.bean can read or assign it directly without going through the
     * accessors.
     */
    List<CityModel> a;
    List<CityModel> b;
    List<CityModel> c;
    List<CityModel> d;
    List<CityModel> e;
    List<CityModel> f;
    List<CityModel> g;
    List<CityModel> h;
    List<CityModel> i;
    List<CityModel> j;
    List<CityModel> k;
    List<CityModel> l;
    List<CityModel> m;
    List<CityModel> n;
    List<CityModel> o;
    List<CityModel> p;
    List<CityModel> q;
    List<CityModel> r;
    List<CityModel> s;
    List<CityModel> t;
    List<CityModel> u;
    List<CityModel> v;
    List<CityModel> w;
    List<CityModel> x;
    List<CityModel> y;
    List<CityModel> z;

    /**
     * Returns the stored reference itself, not a copy, so adding to or removing from the result
     * changes this bean's list; the result may be null. The other twenty-five getters behave the
     * same way for their own fields.
     */
    public List<CityModel> getA() {
        return a;
    }

    /**
     * Stores the caller's list as given, null included, with no copy; later changes the caller
     * makes to that list show through getA. Each of the other setters does the same for its own
     * field.
     */
    public void setA(List<CityModel> a) {
        this.a = a;
    }

    public List<CityModel> getB() {
        return b;
    }

    public void setB(List<CityModel> b) {
        this.b = b;
    }

    public List<CityModel> getC() {
        return c;
    }

    public void setC(List<CityModel> c) {
        this.c = c;
    }

    public List<CityModel> getD() {
        return d;
    }

    public void setD(List<CityModel> d) {
        this.d = d;
    }

    public List<CityModel> getE() {
        return e;
    }

    public void setE(List<CityModel> e) {
        this.e = e;
    }

    public List<CityModel> getF() {
        return f;
    }

    public void setF(List<CityModel> f) {
        this.f = f;
    }

    public List<CityModel> getG() {
        return g;
    }

    public void setG(List<CityModel> g) {
        this.g = g;
    }

    public List<CityModel> getH() {
        return h;
    }

    public void setH(List<CityModel> h) {
        this.h = h;
    }

    public List<CityModel> getI() {
        return i;
    }

    public void setI(List<CityModel> i) {
        this.i = i;
    }

    public List<CityModel> getJ() {
        return j;
    }

    public void setJ(List<CityModel> j) {
        this.j = j;
    }

    public List<CityModel> getK() {
        return k;
    }

    public void setK(List<CityModel> k) {
        this.k = k;
    }

    public List<CityModel> getL() {
        return l;
    }

    public void setL(List<CityModel> l) {
        this.l = l;
    }

    public List<CityModel> getM() {
        return m;
    }

    public void setM(List<CityModel> m) {
        this.m = m;
    }

    public List<CityModel> getN() {
        return n;
    }

    public void setN(List<CityModel> n) {
        this.n = n;
    }

    public List<CityModel> getO() {
        return o;
    }

    public void setO(List<CityModel> o) {
        this.o = o;
    }

    public List<CityModel> getP() {
        return p;
    }

    public void setP(List<CityModel> p) {
        this.p = p;
    }

    public List<CityModel> getQ() {
        return q;
    }

    public void setQ(List<CityModel> q) {
        this.q = q;
    }

    public List<CityModel> getR() {
        return r;
    }

    public void setR(List<CityModel> r) {
        this.r = r;
    }

    public List<CityModel> getS() {
        return s;
    }

    public void setS(List<CityModel> s) {
        this.s = s;
    }

    public List<CityModel> getT() {
        return t;
    }

    public void setT(List<CityModel> t) {
        this.t = t;
    }

    public List<CityModel> getU() {
        return u;
    }

    public void setU(List<CityModel> u) {
        this.u = u;
    }

    public List<CityModel> getV() {
        return v;
    }

    public void setV(List<CityModel> v) {
        this.v = v;
    }

    public List<CityModel> getW() {
        return w;
    }

    public void setW(List<CityModel> w) {
        this.w = w;
    }

    public List<CityModel> getX() {
        return x;
    }

    public void setX(List<CityModel> x) {
        this.x = x;
    }

    public List<CityModel> getY() {
        return y;
    }

    public void setY(List<CityModel> y) {
        this.y = y;
    }

    /**
     * getZ and setZ are the last pair. Fields and accessors map one to one, so a new field needs
     * its own getter and setter before property-based access can reach it.
     */
    public List<CityModel> getZ() {
        return z;
    }

    public void setZ(List<CityModel> z) {
        this.z = z;
    }
}
