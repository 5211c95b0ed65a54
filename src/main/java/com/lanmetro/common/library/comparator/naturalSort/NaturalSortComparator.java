package com.lanmetro.common.library.comparator.naturalSort;

import java.util.Comparator;

public class NaturalSortComparator implements Comparator<String>{
	private boolean caseInsensitive;

	public NaturalSortComparator() {
		caseInsensitive = true;
	}

	public NaturalSortComparator(boolean action) {
		this.caseInsensitive = action;
	}

	/**
	 * Past the end of the string this returns char 0, which both callers treat as the end marker,
	 * so an embedded char 0 also reads as end of string.
	 */
	private char charAt(String s, int i) {
		if (i >= s.length()) {
			return (char) 0;
		} else {
			return caseInsensitive ? Character.toUpperCase(s.charAt(i)) : s
					.charAt(i);
		}
	}

	/**
	 * Compares two digit runs that start at index 0: the longer run is larger, and for equal
	 * lengths the first differing digit decides. Example: "123" vs "99" gives +1, since b runs out
	 * of digits first.
	 */
	int compareRight(String a, String b) {
		int bias = 0;
		int ia = 0;
		int ib = 0;

		for (;; ia++, ib++) {
			char ca = charAt(a, ia);
			char cb = charAt(b, ib);

			if (!Character.isDigit(ca) && !Character.isDigit(cb)) {
				return bias;
			} else if (!Character.isDigit(ca)) {
				return -1;
			} else if (!Character.isDigit(cb)) {
				return +1;
			} else if (ca < cb) {
				if (bias == 0) {
					bias = -1;
				}
			} else if (ca > cb) {
				if (bias == 0)
					bias = +1;
			} else if (ca == 0 && cb == 0) {
				return bias;
			}
		}
	}

	@Override
	public int compare(String o1, String o2) {
		int ia = 0, ib = 0;
		int nza = 0, nzb = 0;
		char ca, cb;
		int result;

		while (true) {
			// Only count the number of zeroes leading the last number
			// compared
			nza = nzb = 0;

			ca = charAt(o1, ia);
			cb = charAt(o2, ib);

			// skip over leading spaces or zeros
			while (Character.isSpaceChar(ca) || ca == '0') {
				if (ca == '0') {
					nza++;
				} else {
					// Only count consecutive zeroes
					nza = 0;
				}

				ca = charAt(o1, ++ia);
			}

			while (Character.isSpaceChar(cb) || cb == '0') {
				if (cb == '0') {
					nzb++;
				} else {
					// Only count consecutive zeroes
					nzb = 0;
				}

				cb = charAt(o2, ++ib);
			}
			if (Character.isDigit(ca) && Character.isDigit(cb)
					&& (result = compareRight(o1.substring(ia), o2.substring(ib))) != 0) {
				return result;
			}

			if (ca == 0 && cb == 0) {
				// The strings compare the same. Perhaps the caller
				// will want to call strcmp to break the tie.
				return nza - nzb;
			}

			if (ca < cb) {
				return -1;
			} else if (ca > cb) {
				return +1;
			}

			ia++;
			ib++;
		}
	}
}
