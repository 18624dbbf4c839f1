package com.bellebex.yacapp.utils;

import com.bellebex.yacapp.domain.CarBrand;

import java.util.Comparator;

/*
 * 车型根据首字母排序
 */
public class PinyinComparator implements Comparator<CarBrand> {

	@Override
	public int compare(CarBrand lhs, CarBrand rhs) {
		// "@" sorts before every other letter and "#" after; the same letters are equal, other letters
		// compare by string order.
		if (lhs.first_letter.equals(rhs.first_letter)) {
			return 0;
		} else if (lhs.first_letter.equals("@")
				|| rhs.first_letter.equals("#")) {
			return -1;
		} else if (lhs.first_letter.equals("#")
				|| rhs.first_letter.equals("@")) {
			return 1;
		} else {
			return lhs.first_letter.compareTo(rhs.first_letter);
		}
	}
}
