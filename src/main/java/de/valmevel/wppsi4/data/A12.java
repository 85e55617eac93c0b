/*
 * Maps an integer sum to a second integer through one of two fixed lookup tables, chosen by an
 * age-group flag. Both tables are static HashMaps filled on demand: extrapolate calls init before
 * every lookup, and init fills each table only while that table is still empty, so its puts run
 * once. A sum with no entry yields -1 instead of a value.
 */
package de.valmevel.wppsi4.data;

import java.util.HashMap;
import java.util.Map;

public class A12 {

	/**
	 * Table used only when ageGroup is 0; its keys run from 4 to 76 without gaps, and its values
	 * rise with the keys.
	 */
	private static final Map<Integer, Integer> data2to3 = new HashMap<Integer, Integer>();
	/**
	 * Table for every other ageGroup; its keys run from 5 to 95 without gaps, and its values rise
	 * with the keys.
	 */
	private static final Map<Integer, Integer> data4to7 = new HashMap<Integer, Integer>();
	
	/**
	 * Only ageGroup 0 selects data2to3; 1, 2 or even a negative number all select data4to7.
	 * Example: extrapolate(0, 10) gives 13, extrapolate(1, 10) gives 12, and extrapolate(0, 3)
	 * gives -1 because the keys start at 4.
	 */
	public static int extrapolate(int ageGroup, int sum) {
		// Must run before the lookup, or the maps are still empty and every call returns -1.
		init();
		Integer value = null;
		if (ageGroup == 0)
			value = data2to3.get(sum);
		else
			value = data4to7.get(sum);
		// get returns null for an absent key, and returning that null as an int would throw on
		// unboxing, so a miss becomes -1.
		if (value == null)
			return -1;
		return value;
	}
	
	/**
	 * Checks each table separately by its size, so after the first call a repeat costs only two
	 * size checks.
	 */
	private static void init() {
		if (data2to3.size() == 0) {
			data2to3.put(4, 5);
			data2to3.put(5, 6);
			data2to3.put(6, 8);
			data2to3.put(7, 9);
			data2to3.put(8, 10);
			data2to3.put(9, 11);
			data2to3.put(10, 13);
			data2to3.put(11, 14);
			data2to3.put(12, 15);
			data2to3.put(13, 16);
			data2to3.put(14, 18);
			data2to3.put(15, 19);
			data2to3.put(16, 20);
			data2to3.put(17, 21);
			data2to3.put(18, 23);
			data2to3.put(19, 24);
			data2to3.put(20, 25);
			data2to3.put(21, 26);
			data2to3.put(22, 28);
			data2to3.put(23, 29);
			data2to3.put(24, 30);
			data2to3.put(25, 31);
			data2to3.put(26, 33);
			data2to3.put(27, 34);
			data2to3.put(28, 35);
			data2to3.put(29, 36);
			data2to3.put(30, 38);
			data2to3.put(31, 39);
			data2to3.put(32, 40);
			data2to3.put(33, 41);
			data2to3.put(34, 43);
			data2to3.put(35, 44);
			data2to3.put(36, 45);
			data2to3.put(37, 46);
			data2to3.put(38, 48);
			data2to3.put(39, 49);
			data2to3.put(40, 50);
			data2to3.put(41, 51);
			data2to3.put(42, 53);
			data2to3.put(43, 54);
			data2to3.put(44, 55);
			data2to3.put(45, 56);
			data2to3.put(46, 58);
			data2to3.put(47, 59);
			data2to3.put(48, 60);
			data2to3.put(49, 61);
			data2to3.put(50, 63);
			data2to3.put(51, 64);
			data2to3.put(52, 65);
			data2to3.put(53, 66);
			data2to3.put(54, 68);
			data2to3.put(55, 69);
			data2to3.put(56, 70);
			data2to3.put(57, 71);
			data2to3.put(58, 73);
			data2to3.put(59, 74);
			data2to3.put(60, 75);
			data2to3.put(61, 76);
			data2to3.put(62, 78);
			data2to3.put(63, 79);
			data2to3.put(64, 80);
			data2to3.put(65, 81);
			data2to3.put(66, 83);
			data2to3.put(67, 84);
			data2to3.put(68, 85);
			data2to3.put(69, 86);
			data2to3.put(70, 88);
			data2to3.put(71, 89);
			data2to3.put(72, 90);
			data2to3.put(73, 91);
			data2to3.put(74, 93);
			data2to3.put(75, 94);
			data2to3.put(76, 95);
		}
		if (data4to7.size() == 0) {
			data4to7.put(5, 6);
			data4to7.put(6, 7);
			data4to7.put(7, 8);
			data4to7.put(8, 10);
			data4to7.put(9, 11);
			data4to7.put(10, 12);
			data4to7.put(11, 13);
			data4to7.put(12, 14);
			data4to7.put(13, 16);
			data4to7.put(14, 17);
			data4to7.put(15, 18);
			data4to7.put(16, 19);
			data4to7.put(17, 20);
			data4to7.put(18, 22);
			data4to7.put(19, 23);
			data4to7.put(20, 24);
			data4to7.put(21, 25);
			data4to7.put(22, 26);
			data4to7.put(23, 28);
			data4to7.put(24, 29);
			data4to7.put(25, 30);
			data4to7.put(26, 31);
			data4to7.put(27, 32);
			data4to7.put(28, 34);
			data4to7.put(29, 35);
			data4to7.put(30, 36);
			data4to7.put(31, 37);
			data4to7.put(32, 38);
			data4to7.put(33, 40);
			data4to7.put(34, 41);
			data4to7.put(35, 42);
			data4to7.put(36, 43);
			data4to7.put(37, 44);
			data4to7.put(38, 46);
			data4to7.put(39, 47);
			data4to7.put(40, 48);
			data4to7.put(41, 49);
			data4to7.put(42, 50);
			data4to7.put(43, 52);
			data4to7.put(44, 53);
			data4to7.put(45, 54);
			data4to7.put(46, 55);
			data4to7.put(47, 56);
			data4to7.put(48, 58);
			data4to7.put(49, 59);
			data4to7.put(50, 60);
			data4to7.put(51, 61);
			data4to7.put(52, 62);
			data4to7.put(53, 64);
			data4to7.put(54, 65);
			data4to7.put(55, 66);
			data4to7.put(56, 67);
			data4to7.put(57, 68);
			data4to7.put(58, 70);
			data4to7.put(59, 71);
			data4to7.put(60, 72);
			data4to7.put(61, 73);
			data4to7.put(62, 74);
			data4to7.put(63, 76);
			data4to7.put(64, 77);
			data4to7.put(65, 78);
			data4to7.put(66, 79);
			data4to7.put(67, 80);
			data4to7.put(68, 82);
			data4to7.put(69, 83);
			data4to7.put(70, 84);
			data4to7.put(71, 85);
			data4to7.put(72, 86);
			data4to7.put(73, 88);
			data4to7.put(74, 89);
			data4to7.put(75, 90);
			data4to7.put(76, 91);
			data4to7.put(77, 92);
			data4to7.put(78, 94);
			data4to7.put(79, 95);
			data4to7.put(80, 96);
			data4to7.put(81, 97);
			data4to7.put(82, 98);
			data4to7.put(83, 100);
			data4to7.put(84, 101);
			data4to7.put(85, 102);
			data4to7.put(86, 103);
			data4to7.put(87, 104);
			data4to7.put(88, 106);
			data4to7.put(89, 107);
			data4to7.put(90, 108);
			data4to7.put(91, 109);
			data4to7.put(92, 110);
			data4to7.put(93, 112);
			data4to7.put(94, 113);
			data4to7.put(95, 114);
		}
	}
	
}
