/*
 * Maps a battery charge level to an Android drawable resource ID, either a per-percent status icon
 * or a coarser widget image. Eight static tables hold the IDs: four icon tables with one entry per
 * level from 0 to 100, and four widget tables with one entry per ten-level step. The two lookups
 * read thresholds from an EnergyPreferencesActivity.EnergyPrefs object and compare the level
 * against them in a fixed order to choose a colour band. They then index that band's table,
 * capping the index at the table's last entry. No state is kept between calls, and every declared
 * member is static.
 */
package ru.obrera.aura.energy;


/**
 * Groups the tables with the lookups that read them. The lookups depend on each table's entries
 * being in ascending level order and on each table's length, so an inserted or dropped entry
 * shifts every image after it.
 */
public class BatteryIcon {
	
	/**
	 * Icons for the red band, indexed directly by level: entry i is the image for i percent, with
	 * 101 entries covering 0 through 100. resource(EnergyPrefs, int) uses the level itself as the
	 * index and caps it at 100, so the index and the percent must keep matching one to one.
	 */
	public static final int[] red = new int[] {
		R.drawable.battery_icon_red_0, R.drawable.battery_icon_red_1, R.drawable.battery_icon_red_2, R.drawable.battery_icon_red_3,
		R.drawable.battery_icon_red_4, R.drawable.battery_icon_red_5, R.drawable.battery_icon_red_6, R.drawable.battery_icon_red_7,
		R.drawable.battery_icon_red_8, R.drawable.battery_icon_red_9, R.drawable.battery_icon_red_10, R.drawable.battery_icon_red_11,
		R.drawable.battery_icon_red_12, R.drawable.battery_icon_red_13, R.drawable.battery_icon_red_14, R.drawable.battery_icon_red_15,
		R.drawable.battery_icon_red_16, R.drawable.battery_icon_red_17, R.drawable.battery_icon_red_18, R.drawable.battery_icon_red_19,
		R.drawable.battery_icon_red_20, R.drawable.battery_icon_red_21, R.drawable.battery_icon_red_22, R.drawable.battery_icon_red_23,
		R.drawable.battery_icon_red_24, R.drawable.battery_icon_red_25, R.drawable.battery_icon_red_26, R.drawable.battery_icon_red_27,
		R.drawable.battery_icon_red_28, R.drawable.battery_icon_red_29, R.drawable.battery_icon_red_30, R.drawable.battery_icon_red_31,
		R.drawable.battery_icon_red_32, R.drawable.battery_icon_red_33, R.drawable.battery_icon_red_34, R.drawable.battery_icon_red_35,
		R.drawable.battery_icon_red_36, R.drawable.battery_icon_red_37, R.drawable.battery_icon_red_38, R.drawable.battery_icon_red_39,
		R.drawable.battery_icon_red_40, R.drawable.battery_icon_red_41, R.drawable.battery_icon_red_42, R.drawable.battery_icon_red_43,
		R.drawable.battery_icon_red_44, R.drawable.battery_icon_red_45, R.drawable.battery_icon_red_46, R.drawable.battery_icon_red_47,
		R.drawable.battery_icon_red_48, R.drawable.battery_icon_red_49, R.drawable.battery_icon_red_50, R.drawable.battery_icon_red_51,
		R.drawable.battery_icon_red_52, R.drawable.battery_icon_red_53, R.drawable.battery_icon_red_54, R.drawable.battery_icon_red_55,
		R.drawable.battery_icon_red_56, R.drawable.battery_icon_red_57, R.drawable.battery_icon_red_58, R.drawable.battery_icon_red_59,
		R.drawable.battery_icon_red_60, R.drawable.battery_icon_red_61, R.drawable.battery_icon_red_62, R.drawable.battery_icon_red_63,
		R.drawable.battery_icon_red_64, R.drawable.battery_icon_red_65, R.drawable.battery_icon_red_66, R.drawable.battery_icon_red_67,
		R.drawable.battery_icon_red_68, R.drawable.battery_icon_red_69, R.drawable.battery_icon_red_70, R.drawable.battery_icon_red_71,
		R.drawable.battery_icon_red_72, R.drawable.battery_icon_red_73, R.drawable.battery_icon_red_74, R.drawable.battery_icon_red_75,
		R.drawable.battery_icon_red_76, R.drawable.battery_icon_red_77, R.drawable.battery_icon_red_78, R.drawable.battery_icon_red_79,
		R.drawable.battery_icon_red_80, R.drawable.battery_icon_red_81, R.drawable.battery_icon_red_82, R.drawable.battery_icon_red_83,
		R.drawable.battery_icon_red_84, R.drawable.battery_icon_red_85, R.drawable.battery_icon_red_86, R.drawable.battery_icon_red_87,
		R.drawable.battery_icon_red_88, R.drawable.battery_icon_red_89, R.drawable.battery_icon_red_90, R.drawable.battery_icon_red_91,
		R.drawable.battery_icon_red_92, R.drawable.battery_icon_red_93, R.drawable.battery_icon_red_94, R.drawable.battery_icon_red_95,
		R.drawable.battery_icon_red_96, R.drawable.battery_icon_red_97, R.drawable.battery_icon_red_98, R.drawable.battery_icon_red_99,
		R.drawable.battery_icon_red_100
	};
	
	/**
	 * Same 101-entry layout as the red table, chosen for levels above redMax and up to yellowMax.
	 * The table covers the whole 0 to 100 range, so whatever the thresholds are, every level that
	 * reaches this band finds an entry.
	 */
	public static final int[] yellow = new int[] {
		R.drawable.battery_icon_yellow_0, R.drawable.battery_icon_yellow_1, R.drawable.battery_icon_yellow_2, R.drawable.battery_icon_yellow_3,
		R.drawable.battery_icon_yellow_4, R.drawable.battery_icon_yellow_5, R.drawable.battery_icon_yellow_6, R.drawable.battery_icon_yellow_7,
		R.drawable.battery_icon_yellow_8, R.drawable.battery_icon_yellow_9, R.drawable.battery_icon_yellow_10, R.drawable.battery_icon_yellow_11,
		R.drawable.battery_icon_yellow_12, R.drawable.battery_icon_yellow_13, R.drawable.battery_icon_yellow_14, R.drawable.battery_icon_yellow_15,
		R.drawable.battery_icon_yellow_16, R.drawable.battery_icon_yellow_17, R.drawable.battery_icon_yellow_18, R.drawable.battery_icon_yellow_19,
		R.drawable.battery_icon_yellow_20, R.drawable.battery_icon_yellow_21, R.drawable.battery_icon_yellow_22, R.drawable.battery_icon_yellow_23,
		R.drawable.battery_icon_yellow_24, R.drawable.battery_icon_yellow_25, R.drawable.battery_icon_yellow_26, R.drawable.battery_icon_yellow_27,
		R.drawable.battery_icon_yellow_28, R.drawable.battery_icon_yellow_29, R.drawable.battery_icon_yellow_30, R.drawable.battery_icon_yellow_31,
		R.drawable.battery_icon_yellow_32, R.drawable.battery_icon_yellow_33, R.drawable.battery_icon_yellow_34, R.drawable.battery_icon_yellow_35,
		R.drawable.battery_icon_yellow_36, R.drawable.battery_icon_yellow_37, R.drawable.battery_icon_yellow_38, R.drawable.battery_icon_yellow_39,
		R.drawable.battery_icon_yellow_40, R.drawable.battery_icon_yellow_41, R.drawable.battery_icon_yellow_42, R.drawable.battery_icon_yellow_43,
		R.drawable.battery_icon_yellow_44, R.drawable.battery_icon_yellow_45, R.drawable.battery_icon_yellow_46, R.drawable.battery_icon_yellow_47,
		R.drawable.battery_icon_yellow_48, R.drawable.battery_icon_yellow_49, R.drawable.battery_icon_yellow_50, R.drawable.battery_icon_yellow_51,
		R.drawable.battery_icon_yellow_52, R.drawable.battery_icon_yellow_53, R.drawable.battery_icon_yellow_54, R.drawable.battery_icon_yellow_55,
		R.drawable.battery_icon_yellow_56, R.drawable.battery_icon_yellow_57, R.drawable.battery_icon_yellow_58, R.drawable.battery_icon_yellow_59,
		R.drawable.battery_icon_yellow_60, R.drawable.battery_icon_yellow_61, R.drawable.battery_icon_yellow_62, R.drawable.battery_icon_yellow_63,
		R.drawable.battery_icon_yellow_64, R.drawable.battery_icon_yellow_65, R.drawable.battery_icon_yellow_66, R.drawable.battery_icon_yellow_67,
		R.drawable.battery_icon_yellow_68, R.drawable.battery_icon_yellow_69, R.drawable.battery_icon_yellow_70, R.drawable.battery_icon_yellow_71,
		R.drawable.battery_icon_yellow_72, R.drawable.battery_icon_yellow_73, R.drawable.battery_icon_yellow_74, R.drawable.battery_icon_yellow_75,
		R.drawable.battery_icon_yellow_76, R.drawable.battery_icon_yellow_77, R.drawable.battery_icon_yellow_78, R.drawable.battery_icon_yellow_79,
		R.drawable.battery_icon_yellow_80, R.drawable.battery_icon_yellow_81, R.drawable.battery_icon_yellow_82, R.drawable.battery_icon_yellow_83,
		R.drawable.battery_icon_yellow_84, R.drawable.battery_icon_yellow_85, R.drawable.battery_icon_yellow_86, R.drawable.battery_icon_yellow_87,
		R.drawable.battery_icon_yellow_88, R.drawable.battery_icon_yellow_89, R.drawable.battery_icon_yellow_90, R.drawable.battery_icon_yellow_91,
		R.drawable.battery_icon_yellow_92, R.drawable.battery_icon_yellow_93, R.drawable.battery_icon_yellow_94, R.drawable.battery_icon_yellow_95,
		R.drawable.battery_icon_yellow_96, R.drawable.battery_icon_yellow_97, R.drawable.battery_icon_yellow_98, R.drawable.battery_icon_yellow_99,
		R.drawable.battery_icon_yellow_100
	};
	
	/**
	 * Same 101-entry layout, chosen for levels above yellowMax and up to whiteMax.
	 */
	public static final int[] white = new int[] {
		R.drawable.battery_icon_white_0, R.drawable.battery_icon_white_1, R.drawable.battery_icon_white_2, R.drawable.battery_icon_white_3,
		R.drawable.battery_icon_white_4, R.drawable.battery_icon_white_5, R.drawable.battery_icon_white_6, R.drawable.battery_icon_white_7,
		R.drawable.battery_icon_white_8, R.drawable.battery_icon_white_9, R.drawable.battery_icon_white_10, R.drawable.battery_icon_white_11,
		R.drawable.battery_icon_white_12, R.drawable.battery_icon_white_13, R.drawable.battery_icon_white_14, R.drawable.battery_icon_white_15,
		R.drawable.battery_icon_white_16, R.drawable.battery_icon_white_17, R.drawable.battery_icon_white_18, R.drawable.battery_icon_white_19,
		R.drawable.battery_icon_white_20, R.drawable.battery_icon_white_21, R.drawable.battery_icon_white_22, R.drawable.battery_icon_white_23,
		R.drawable.battery_icon_white_24, R.drawable.battery_icon_white_25, R.drawable.battery_icon_white_26, R.drawable.battery_icon_white_27,
		R.drawable.battery_icon_white_28, R.drawable.battery_icon_white_29, R.drawable.battery_icon_white_30, R.drawable.battery_icon_white_31,
		R.drawable.battery_icon_white_32, R.drawable.battery_icon_white_33, R.drawable.battery_icon_white_34, R.drawable.battery_icon_white_35,
		R.drawable.battery_icon_white_36, R.drawable.battery_icon_white_37, R.drawable.battery_icon_white_38, R.drawable.battery_icon_white_39,
		R.drawable.battery_icon_white_40, R.drawable.battery_icon_white_41, R.drawable.battery_icon_white_42, R.drawable.battery_icon_white_43,
		R.drawable.battery_icon_white_44, R.drawable.battery_icon_white_45, R.drawable.battery_icon_white_46, R.drawable.battery_icon_white_47,
		R.drawable.battery_icon_white_48, R.drawable.battery_icon_white_49, R.drawable.battery_icon_white_50, R.drawable.battery_icon_white_51,
		R.drawable.battery_icon_white_52, R.drawable.battery_icon_white_53, R.drawable.battery_icon_white_54, R.drawable.battery_icon_white_55,
		R.drawable.battery_icon_white_56, R.drawable.battery_icon_white_57, R.drawable.battery_icon_white_58, R.drawable.battery_icon_white_59,
		R.drawable.battery_icon_white_60, R.drawable.battery_icon_white_61, R.drawable.battery_icon_white_62, R.drawable.battery_icon_white_63,
		R.drawable.battery_icon_white_64, R.drawable.battery_icon_white_65, R.drawable.battery_icon_white_66, R.drawable.battery_icon_white_67,
		R.drawable.battery_icon_white_68, R.drawable.battery_icon_white_69, R.drawable.battery_icon_white_70, R.drawable.battery_icon_white_71,
		R.drawable.battery_icon_white_72, R.drawable.battery_icon_white_73, R.drawable.battery_icon_white_74, R.drawable.battery_icon_white_75,
		R.drawable.battery_icon_white_76, R.drawable.battery_icon_white_77, R.drawable.battery_icon_white_78, R.drawable.battery_icon_white_79,
		R.drawable.battery_icon_white_80, R.drawable.battery_icon_white_81, R.drawable.battery_icon_white_82, R.drawable.battery_icon_white_83,
		R.drawable.battery_icon_white_84, R.drawable.battery_icon_white_85, R.drawable.battery_icon_white_86, R.drawable.battery_icon_white_87,
		R.drawable.battery_icon_white_88, R.drawable.battery_icon_white_89, R.drawable.battery_icon_white_90, R.drawable.battery_icon_white_91,
		R.drawable.battery_icon_white_92, R.drawable.battery_icon_white_93, R.drawable.battery_icon_white_94, R.drawable.battery_icon_white_95,
		R.drawable.battery_icon_white_96, R.drawable.battery_icon_white_97, R.drawable.battery_icon_white_98, R.drawable.battery_icon_white_99,
		R.drawable.battery_icon_white_100
	};
	
	/**
	 * Same 101-entry layout. Green is the fallback for any level above whiteMax, including levels
	 * past 100, which the cap maps to green_100.
	 */
	public static final int[] green = new int[] {
		R.drawable.battery_icon_green_0, R.drawable.battery_icon_green_1, R.drawable.battery_icon_green_2, R.drawable.battery_icon_green_3,
		R.drawable.battery_icon_green_4, R.drawable.battery_icon_green_5, R.drawable.battery_icon_green_6, R.drawable.battery_icon_green_7,
		R.drawable.battery_icon_green_8, R.drawable.battery_icon_green_9, R.drawable.battery_icon_green_10, R.drawable.battery_icon_green_11,
		R.drawable.battery_icon_green_12, R.drawable.battery_icon_green_13, R.drawable.battery_icon_green_14, R.drawable.battery_icon_green_15,
		R.drawable.battery_icon_green_16, R.drawable.battery_icon_green_17, R.drawable.battery_icon_green_18, R.drawable.battery_icon_green_19,
		R.drawable.battery_icon_green_20, R.drawable.battery_icon_green_21, R.drawable.battery_icon_green_22, R.drawable.battery_icon_green_23,
		R.drawable.battery_icon_green_24, R.drawable.battery_icon_green_25, R.drawable.battery_icon_green_26, R.drawable.battery_icon_green_27,
		R.drawable.battery_icon_green_28, R.drawable.battery_icon_green_29, R.drawable.battery_icon_green_30, R.drawable.battery_icon_green_31,
		R.drawable.battery_icon_green_32, R.drawable.battery_icon_green_33, R.drawable.battery_icon_green_34, R.drawable.battery_icon_green_35,
		R.drawable.battery_icon_green_36, R.drawable.battery_icon_green_37, R.drawable.battery_icon_green_38, R.drawable.battery_icon_green_39,
		R.drawable.battery_icon_green_40, R.drawable.battery_icon_green_41, R.drawable.battery_icon_green_42, R.drawable.battery_icon_green_43,
		R.drawable.battery_icon_green_44, R.drawable.battery_icon_green_45, R.drawable.battery_icon_green_46, R.drawable.battery_icon_green_47,
		R.drawable.battery_icon_green_48, R.drawable.battery_icon_green_49, R.drawable.battery_icon_green_50, R.drawable.battery_icon_green_51,
		R.drawable.battery_icon_green_52, R.drawable.battery_icon_green_53, R.drawable.battery_icon_green_54, R.drawable.battery_icon_green_55,
		R.drawable.battery_icon_green_56, R.drawable.battery_icon_green_57, R.drawable.battery_icon_green_58, R.drawable.battery_icon_green_59,
		R.drawable.battery_icon_green_60, R.drawable.battery_icon_green_61, R.drawable.battery_icon_green_62, R.drawable.battery_icon_green_63,
		R.drawable.battery_icon_green_64, R.drawable.battery_icon_green_65, R.drawable.battery_icon_green_66, R.drawable.battery_icon_green_67,
		R.drawable.battery_icon_green_68, R.drawable.battery_icon_green_69, R.drawable.battery_icon_green_70, R.drawable.battery_icon_green_71,
		R.drawable.battery_icon_green_72, R.drawable.battery_icon_green_73, R.drawable.battery_icon_green_74, R.drawable.battery_icon_green_75,
		R.drawable.battery_icon_green_76, R.drawable.battery_icon_green_77, R.drawable.battery_icon_green_78, R.drawable.battery_icon_green_79,
		R.drawable.battery_icon_green_80, R.drawable.battery_icon_green_81, R.drawable.battery_icon_green_82, R.drawable.battery_icon_green_83,
		R.drawable.battery_icon_green_84, R.drawable.battery_icon_green_85, R.drawable.battery_icon_green_86, R.drawable.battery_icon_green_87,
		R.drawable.battery_icon_green_88, R.drawable.battery_icon_green_89, R.drawable.battery_icon_green_90, R.drawable.battery_icon_green_91,
		R.drawable.battery_icon_green_92, R.drawable.battery_icon_green_93, R.drawable.battery_icon_green_94, R.drawable.battery_icon_green_95,
		R.drawable.battery_icon_green_96, R.drawable.battery_icon_green_97, R.drawable.battery_icon_green_98, R.drawable.battery_icon_green_99,
		R.drawable.battery_icon_green_100	
	};
	
	/**
	 * Widget images for the red band in steps of ten: entry k stands for 10 times k percent, with
	 * 11 entries covering 0 through 100. Entry 0 is the shared battery_widget_0 image rather than
	 * a red one. So a level that rounds to step zero shows the same picture in every band, and
	 * that picture also matches the one returned at or below NAMax.
	 */
	public static final int[] red_widget = new int[] {
		R.drawable.battery_widget_0, R.drawable.battery_widget_red_10, R.drawable.battery_widget_red_20, R.drawable.battery_widget_red_30, R.drawable.battery_widget_red_40,
		R.drawable.battery_widget_red_50, R.drawable.battery_widget_red_60, R.drawable.battery_widget_red_70, R.drawable.battery_widget_red_80, R.drawable.battery_widget_red_90,
		R.drawable.battery_widget_red_100
	};
	
	/**
	 * Same 11-entry, ten-per-step layout as red_widget, with the shared empty image at index 0.
	 * Chosen for levels above redMax and up to yellowMax.
	 */
	public static final int[] yellow_widget = new int[] {
		R.drawable.battery_widget_0, R.drawable.battery_widget_yellow_10, R.drawable.battery_widget_yellow_20, R.drawable.battery_widget_yellow_30, R.drawable.battery_widget_yellow_40,
		R.drawable.battery_widget_yellow_50, R.drawable.battery_widget_yellow_60, R.drawable.battery_widget_yellow_70, R.drawable.battery_widget_yellow_80, R.drawable.battery_widget_yellow_90,
		R.drawable.battery_widget_yellow_100
	};
	
	/**
	 * Same 11-entry layout with the shared empty image at index 0. Chosen for levels above
	 * yellowMax and up to whiteMax.
	 */
	public static final int[] white_widget = new int[] {
		R.drawable.battery_widget_0, R.drawable.battery_widget_white_10, R.drawable.battery_widget_white_20, R.drawable.battery_widget_white_30, R.drawable.battery_widget_white_40,
		R.drawable.battery_widget_white_50, R.drawable.battery_widget_white_60, R.drawable.battery_widget_white_70, R.drawable.battery_widget_white_80, R.drawable.battery_widget_white_90,
		R.drawable.battery_widget_white_100
	};
	
	/**
	 * Same 11-entry layout with the shared empty image at index 0. Green is the fallback above
	 * whiteMax, and rounded steps past 10 are capped to green_100.
	 */
	public static final int[] green_widget = new int[] {
		R.drawable.battery_widget_0, R.drawable.battery_widget_green_10, R.drawable.battery_widget_green_20, R.drawable.battery_widget_green_30, R.drawable.battery_widget_green_40,
		R.drawable.battery_widget_green_50, R.drawable.battery_widget_green_60, R.drawable.battery_widget_green_70, R.drawable.battery_widget_green_80, R.drawable.battery_widget_green_90,
		R.drawable.battery_widget_green_100
	};
	
	/**
	 * Returns the not-available icon without needing preferences or a level. It is the same ID the
	 * two-argument overload returns for any level at or below NAMax.
	 */
	public static int resource() {
		return R.drawable.battery_icon_white_na;
	}
	
	/**
	 * Chooses the icon by testing the level against NAMax, redMax, yellowMax and whiteMax in that
	 * order; the first threshold the level does not exceed decides the table. The level then
	 * indexes that table after Math.min caps it at 100. Example: with thresholds 5, 15, 30 and 60,
	 * a level of 25 passes the NAMax and redMax tests, stops at yellowMax and returns yellow[25].
	 * A level of 130 falls through to green and returns green[100].
	 */
	public static int resource(EnergyPreferencesActivity.EnergyPrefs info, int level) {
		// Because the tests run in sequence, the thresholds only split the range as expected when
		// they ascend. If redMax were above yellowMax, every level up to redMax would be red and
		// every level above it would skip yellow, so yellow would never be chosen. The cap guards
		// only the top of the range; the bottom is left to the NAMax test, which returns the
		// not-available icon for any level at or below it.
		return (level <= info.NAMax ? R.drawable.battery_icon_white_na :
			(level <= info.redMax ? red[Math.min(red.length - 1, level)] :
			(level <= info.yellowMax ? yellow[Math.min(yellow.length - 1, level)] :
			(level <= info.whiteMax ? white[Math.min(white.length - 1, level)] : green[Math.min(green.length - 1, level)]))));
	}
	
	/**
	 * Uses the same band selection as resource(EnergyPrefs, int) but returns a widget image from
	 * an 11-entry table. The band is decided from the exact level, while the picture within the
	 * band uses the rounded step. Callers therefore see the colour change exactly at a threshold,
	 * even when the step shown has not moved.
	 */
	public static int widget(EnergyPreferencesActivity.EnergyPrefs info, int level) {
		// widget images come in steps of ten, so round the level to the nearest step
		int level10 = (level + 5) / 10;
		// Adding 5 before integer division rounds halves up: 44 gives 49 / 10 = 4, 45 gives 50 /
		// 10 = 5, and any level from 95 to 104 gives 10, the last entry. Levels of 105 or more
		// give 11 or more and are capped at 10. Since the band uses the raw level, a level just
		// over a threshold can show the next colour at a step at or below that threshold. For
		// example, with redMax 20, a level of 22 is yellow yet rounds to step 2 and shows the
		// yellow 20 image.
		return (level <= info.NAMax ? R.drawable.battery_widget_0 :
			(level <= info.redMax ? red_widget[Math.min(red_widget.length - 1, level10)] :
			(level <= info.yellowMax ? yellow_widget[Math.min(yellow_widget.length - 1, level10)] :
			(level <= info.whiteMax ? white_widget[Math.min(white_widget.length - 1, level10)] : green_widget[Math.min(green_widget.length - 1, level10)]))));
	}
}
