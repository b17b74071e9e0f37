package com.valranix.alliance.component.beans.pdf;

/**
 * An indirect object reference "num gen R"; equal references find the same object in the
 * library.
 */
class Reference {
	final int num;
	final int gen;

	Reference(int num, int gen) {
		this.num = num;
		this.gen = gen;
	}

	public boolean equals(Object o) {
		return o instanceof Reference && ((Reference) o).num == num && ((Reference) o).gen == gen;
	}

	public int hashCode() {
		return num * 31 + gen;
	}

	public String toString() {
		return num + " " + gen + " R";
	}
}
