/*
 * Holds a palette of named color ints as static fields, plus helpers that build colors from hex
 * strings and look a color up by its field name. Most fields are built with the inherited
 * Color.rgb, which always sets alpha to 255. The few translucent ones go through strArgb, which
 * parses an eight-digit string while the class initializes. getColorByName maps a name string to
 * the current value of the matching field through a chain of exact, case-sensitive comparisons.
 * Because the fields are public and not final, any reassignment is seen by later lookups.
 */
package com.welrolor.category;

import android.graphics.Color;

/**
 * Extending android.graphics.Color lets the initializers below call rgb and argb without a class
 * prefix; no instance state or overrides are added. The fields are not final, so they are not
 * constant expressions and cannot be used as switch case labels.
 */
public class Colors extends Color
{
	/**
	 * #dd000060
	 */
	public static int WindowBlue = strArgb("dd000060");
	/**
	 * These colors are parsed from eight hex digits in alpha, red, green, blue order, so unlike
	 * the rgb fields they can be translucent. They run during class initialization, so a malformed
	 * string here would throw and the whole class would fail to load.
	 */
	public static int WindowBrown = strArgb("dd600000");
	public static int Screen = strArgb("aa000000");
	
	/**
	 * All four bytes are zero, so Clear is fully transparent and equals the int 0, which is also
	 * what getColorByName returns for an unknown name.
	 */
	public static int Clear = strArgb("00000000");
	
	//whites
	public static int White = rgb(255, 255, 255);
	/**
	 * rgb packs an opaque color as 0xFF000000 | r<<16 | g<<8 | b; for example rgb(220, 220, 220)
	 * gives 0xFFDCDCDC. This ramp keeps red, green and blue equal and runs from lightest to
	 * darkest.
	 */
	public static int Whitesmoke = rgb(220, 220, 220);
	public static int Gainsboro = rgb(198, 198, 198);
	public static int Lightgrey = rgb(189, 189, 189);
	public static int Silver = rgb(172, 172, 172);
	public static int Darkgray = rgb(152, 152, 152);
	public static int Gray = rgb(115, 115, 115);
	public static int Dimgray = rgb(94, 94, 94);
	
	//Black
	public static int Black = rgb(0, 0, 0);
	
	//sakura
	public static int Red = rgb(229, 0, 0);
	/**
	 * No channel in this group exceeds 229, unlike White at 255; Red is rgb(229, 0, 0), which
	 * packs as 0xFFE50000.
	 */
	public static int Orangered = rgb(229, 62, 0);
	public static int Tomato = rgb(229, 89, 63);
	public static int Coral = rgb(229, 114, 72);
	public static int Salmon = rgb(225, 115, 102);
	public static int Lightsalmon = rgb(229, 144, 109);
	public static int Darksalmon = rgb(209, 135, 109);
	
	public static int Peru = rgb(184, 119, 56);
	public static int Saddlebrown = rgb(125, 62, 17);
	public static int Sienna = rgb(144, 73, 40);
	public static int Chocolate = rgb(189, 94, 27);
	public static int Sandybrown = rgb(219, 147, 86);
	
	//Brown
	public static int Darkred = rgb(125, 0, 0);
	/**
	 * Darkred, Maroon and Crimson keep green and blue at or near zero, so they differ mostly in
	 * their red levels of 125, 115 and 169.
	 */
	public static int Maroon = rgb(115, 0, 0);
	public static int Brown = rgb(148, 37, 37);
	public static int Firebrick = rgb(160, 30, 30);
	public static int Crimson = rgb(169, 5, 10);
	public static int Indianred = rgb(184, 82, 82);
	public static int Lightcoral = rgb(216, 115, 115);
	public static int Rosybrown = rgb(169, 128, 128);
	
	//sakuramomo
	public static int Palevioletred = rgb(197, 100, 132);
	/**
	 * These pinks keep red at or near 229 and vary only the green and blue levels.
	 */
	public static int Deeppink = rgb(229, 18, 132);
	public static int Hotpink = rgb(229, 94, 162);
	public static int Lightpink = rgb(229, 163, 173);
	public static int Pink = rgb(229, 172, 182);
	public static int Mistyrose = rgb(229, 205, 202);
	public static int Linen = rgb(225, 216, 207);
	public static int Seashell = rgb(229, 220, 214);
	public static int Lavenderblush = rgb(229, 216, 220);
	public static int Snow = rgb(229, 225, 225);
	
	//yellows
	public static int Yellow = rgb(229, 229, 0);
	/**
	 * Gold, Orange and Darkorange share Yellow's red of 229 and zero blue, stepping green down
	 * from 193 to 126.
	 */
	public static int Gold = rgb(229, 193, 0);
	public static int Orange = rgb(229, 148, 0);
	public static int Darkorange = rgb(229, 126, 0);
	
	public static int Goldenrod = rgb(196, 148, 28);
	public static int Darkgoldenrod = rgb(165, 120, 9);
	public static int Darkkhaki = rgb(170, 164, 96);
	public static int Burlywood = rgb(199, 165, 121);
	public static int Tan = rgb(189, 162, 126);
	public static int Khaki = rgb(216, 207, 126);
	public static int Peachpuff = rgb(229, 196, 166);
	public static int Navajowhite = rgb(229, 199, 155);
	public static int Palegoldenrod = rgb(214, 208, 153);
	public static int Moccasin = rgb(229, 205, 162);
	public static int Wheat = rgb(220, 199, 161);
	public static int Bisque = rgb(229, 205, 176);
	public static int Blanchedalmond = rgb(229, 211, 184);
	public static int Papayawhip = rgb(229, 215, 191);
	public static int Cornsilk = rgb(229, 223, 198);
	public static int Lightyellow = rgb(229, 229, 201);
	public static int Lightgoldenrodyellow = rgb(225, 225, 189);
	public static int Lemonchiffon = rgb(229, 225, 184);
	public static int Antiquewhite = rgb(225, 211, 193);
	public static int Beige = rgb(220, 220, 198);
	public static int Oldlace = rgb(227, 220, 207);
	public static int Ivory = rgb(229, 229, 216);
	public static int Floralwhite = rgb(229, 225, 216);
	
	//greens
	public static int Greenyellow = rgb(155, 229, 42);
	/**
	 * Lime is rgb(0, 229, 0) and Green is rgb(0, 115, 0); no channel in this group goes above 229.
	 */
	public static int Yellowgreen = rgb(138, 184, 45);
	public static int Olive = rgb(115, 115, 0);
	public static int Darkolivegreen = rgb(76, 96, 42);
	public static int Olivedrab = rgb(96, 127, 31);
	public static int Chartreuse = rgb(114, 229, 0);
	public static int Lawngreen = rgb(111, 226, 0);
	public static int Lime = rgb(0, 229, 0);
	public static int Limegreen = rgb(45, 184, 45);
	public static int Forestgreen = rgb(30, 125, 30);
	public static int Green = rgb(0, 115, 0);
	public static int Darkgreen = rgb(0, 90, 0);
	
	//green2
	public static int Seagreen = rgb(41, 125, 78);
	/**
	 * Mediumseagreen is Seagreen with each channel raised: red 41 to 54, green 125 to 161, blue 78
	 * to 101.
	 */
	public static int Mediumseagreen = rgb(54, 161, 101);
	public static int Darkseagreen = rgb(128, 169, 128);
	public static int Lightgreen = rgb(129, 214, 129);
	public static int Palegreen = rgb(136, 225, 136);
	public static int Springgreen = rgb(0, 229, 114);
	public static int Mediumspringgreen = rgb(0, 225, 138);
	public static int Honeydew = rgb(216, 229, 216);
	public static int Mintcream = rgb(220, 229, 225);
	
	//blues
	public static int Azure = rgb(216, 229, 229);
	/**
	 * Azure, Lightcyan and Aliceblue are near-white tints, with each channel at 201 or above.
	 */
	public static int Lightcyan = rgb(201, 229, 229);
	public static int Aliceblue = rgb(216, 223, 229);
	
	/**
	 * The three dark slate colors share base levels of 42 and raise different channels:
	 * Darkslategray lifts green and blue to 71, Darkslatenavy lifts blue to 71, and Darkslatered
	 * lifts red to 132.
	 */
	public static int Darkslategray = rgb(42, 71, 71);
	public static int Darkslatenavy = rgb(42, 42, 71);
	public static int Darkslatered = rgb(132, 42, 42);
	
	//blue.2
	public static int Steelblue = rgb(63, 117, 162);
	public static int Mediumaquamarine = rgb(91, 184, 153);
	public static int Aquamarine = rgb(114, 229, 190);
	public static int Mediumturquoise = rgb(64, 188, 183);
	public static int Turquoise = rgb(57, 201, 187);
	public static int Lightseagreen = rgb(28, 160, 153);
	public static int Darkcyan = rgb(0, 125, 125);
	public static int Teal = rgb(0, 115, 115);
	public static int Cadetblue = rgb(85, 142, 144);
	public static int Darkturquoise = rgb(0, 185, 188);
	public static int Aqua = rgb(0, 229, 229);
	/**
	 * Cyan holds the same value as Aqua, so getColorByName returns one int for both names, and a
	 * color int cannot be mapped back to a single name.
	 */
	public static int Cyan = rgb(0, 229, 229);
	
	/**
	 * Lightblue, Powderblue and Paleturquoise have red between 155 and 158 and rise in green from
	 * 194 to 214.
	 */
	public static int Lightblue = rgb(155, 194, 207);
	public static int Powderblue = rgb(158, 201, 207);
	public static int Paleturquoise = rgb(157, 214, 214);
	
	//sky-blue
	public static int Skyblue = rgb(121, 185, 211);
	/**
	 * Skyblue and Lightskyblue differ only in blue, 211 against 225.
	 */
	public static int Lightskyblue = rgb(121, 185, 225);
	public static int Deepskyblue = rgb(0, 171, 229);
	public static int Dodgerblue = rgb(27, 129, 229);
	
	public static int Ghostwhite = rgb(223, 223, 229);
	public static int Lavender = rgb(207, 207, 225);
	public static int Lightsteelblue = rgb(158, 176, 199);
	
	/**
	 * Lightslategray is brighter than Slategray in every channel, by seven or eight steps.
	 */
	public static int Slategray = rgb(100, 115, 129);
	public static int Lightslategray = rgb(107, 122, 137);
	
	//blueviolet
	public static int Indigo = rgb(67, 0, 117);
	public static int Darkslateblue = rgb(64, 54, 125);
	public static int Midnightblue = rgb(22, 22, 100);
	/**
	 * Navy, Darkblue, Mediumblue and Blue are pure blue at levels 115, 125, 184 and 229.
	 */
	public static int Navy = rgb(0, 0, 115);
	public static int Darkblue = rgb(0, 0, 125);
	public static int Slateblue = rgb(95, 81, 184);
	public static int Mediumslateblue = rgb(110, 93, 214);
	public static int Cornflowerblue = rgb(90, 134, 213);
	public static int Royalblue = rgb(58, 94, 202);
	public static int Mediumblue = rgb(0, 0, 184);
	public static int Blue = rgb(0, 0, 229);
	
	//pinks
	public static int Thistle = rgb(194, 171, 194);
	public static int Plum = rgb(198, 144, 198);
	public static int Orchid = rgb(196, 100, 192);
	public static int Violet = rgb(214, 117, 214);
	public static int Fuchsia = rgb(229, 0, 229);
	/**
	 * Magenta holds the same value as Fuchsia, so both names give one int.
	 */
	public static int Magenta = rgb(229, 0, 229);
	
	public static int Mediumpurple = rgb(132, 100, 197);
	public static int Mediumorchid = rgb(167, 76, 189);
	public static int Darkorchid = rgb(137, 45, 183);
	public static int Blueviolet = rgb(124, 38, 203);
	public static int Darkviolet = rgb(133, 0, 189);
	/**
	 * Purple and Darkmagenta keep red equal to blue with zero green, at 115 and 125.
	 */
	public static int Purple = rgb(115, 0, 115);
	public static int Darkmagenta = rgb(125, 0, 125);
	public static int Mediumvioletred = rgb(179, 18, 119);
	
	/**
	 * These two grays are tested last in getColorByName, so looking them up costs the most
	 * comparisons.
	 */
	public static int Midnightblack = rgb(45, 45, 45);
	public static int Midnightgray = rgb(67, 67, 67);

	/**
	 * 16進数の文字列(rrggbb)>0~255
	 */
	public static int strRgb(String col)
	{
		// Expects six hex digits with no leading '#': two each for red and green, and everything
		// from index 4 on for blue. A string shorter than four characters throws
		// StringIndexOutOfBoundsException. Exactly four characters leaves blue empty, so parseInt
		// throws NumberFormatException, as it does for any non-hex pair.
		String red = col.substring(0, 2);
		String green = col.substring(2, 4);
		String blue = col.substring(4);
		
		// Radix 16 accepts upper or lower case, so "E5" and "e5" both give 229.
		int r = Integer.parseInt(red, 16);
		int g = Integer.parseInt(green, 16);
		int b = Integer.parseInt(blue, 16);
		
		// For example, "e50000" splits into e5, 00 and 00 and yields rgb(229, 0, 0), the same int
		// as Red.
		return rgb(r, g, b);
	}
	
	/**
	 * Works like strRgb with a leading alpha pair, so it needs eight hex digits, again without
	 * '#'. For example, "80ff0000" gives argb(128, 255, 0, 0), a red at about half opacity.
	 */
	public static int strArgb(String col)
	{
		String alpha = col.substring(0, 2);
		String red = col.substring(2, 4);
		String green = col.substring(4, 6);
		// The blue part runs to the end of the string, so any extra trailing characters are parsed
		// together with it.
		String blue = col.substring(6);
		
		int al = Integer.parseInt(alpha, 16);
		int r = Integer.parseInt(red, 16);
		int g = Integer.parseInt(green, 16);
		int b = Integer.parseInt(blue, 16);
		
		return argb(al, r, g, b);
	}
	
	/**
	 * Returns the current value of the field whose name equals colorname exactly, including case,
	 * so "red" matches nothing and yields 0. Names must follow the field spelling, such as
	 * "Lightgrey" but "Darkgray". A null name throws NullPointerException at the first equals.
	 */
	public static int getColorByName(String colorname)
	{
		// Conditions are tested top to bottom and the first match wins, so a lookup costs up to
		// one string comparison per listed name. A name that matches nothing falls through to 0,
		// which cannot be told apart from Clear.
		return colorname.equals("WindowBlue") ? WindowBlue :
		colorname.equals("WindowBrown") ? WindowBrown :
		colorname.equals("Screen") ? Screen :
		colorname.equals("Clear") ? Clear :
		
		colorname.equals("White") ? White :
		colorname.equals("Whitesmoke") ? Whitesmoke :
		colorname.equals("Gainsboro") ? Gainsboro :
		colorname.equals("Lightgrey") ? Lightgrey :
		colorname.equals("Silver") ? Silver :
		colorname.equals("Darkgray") ? Darkgray :
		colorname.equals("Gray") ? Gray :
		colorname.equals("Dimgray") ? Dimgray :
		
		colorname.equals("Black") ? Black :
		
		colorname.equals("Red") ? Red :
		colorname.equals("Orangered") ? Orangered :
		colorname.equals("Tomato") ? Tomato :
		colorname.equals("Coral") ? Coral :
		colorname.equals("Salmon") ? Salmon :
		colorname.equals("Lightsalmon") ? Lightsalmon :
		colorname.equals("Darksalmon") ? Darksalmon :
		
		colorname.equals("Peru") ? Peru :
		colorname.equals("Saddlebrown") ? Saddlebrown :
		colorname.equals("Sienna") ? Sienna :
		colorname.equals("Chocolate") ? Chocolate :
		colorname.equals("Sandybrown") ? Sandybrown :
		
		colorname.equals("Darkred") ? Darkred :
		colorname.equals("Maroon") ? Maroon :
		colorname.equals("Brown") ? Brown :
		colorname.equals("Firebrick") ? Firebrick :
		colorname.equals("Crimson") ? Crimson :
		colorname.equals("Indianred") ? Indianred :
		colorname.equals("Lightcoral") ? Lightcoral :
		colorname.equals("Rosybrown") ? Rosybrown :
		colorname.equals("Palevioletred") ? Palevioletred :
		colorname.equals("Deeppink") ? Deeppink :
		colorname.equals("Hotpink") ? Hotpink :
		colorname.equals("Lightpink") ? Lightpink :
		colorname.equals("Pink") ? Pink :
		colorname.equals("Mistyrose") ? Mistyrose :
		colorname.equals("Linen") ? Linen :
		colorname.equals("Seashell") ? Seashell :
		colorname.equals("Lavenderblush") ? Lavenderblush :
		colorname.equals("Snow") ? Snow :
		
		colorname.equals("Yellow") ? Yellow :
		colorname.equals("Gold") ? Gold :
		colorname.equals("Orange") ? Orange :
		colorname.equals("Darkorange") ? Darkorange :
		colorname.equals("Goldenrod") ? Goldenrod :
		colorname.equals("Darkgoldenrod") ? Darkgoldenrod :
		colorname.equals("Darkkhaki") ? Darkkhaki :
		colorname.equals("Burlywood") ? Burlywood :
		colorname.equals("Tan") ? Tan :
		colorname.equals("Khaki") ? Khaki :
		colorname.equals("Peachpuff") ? Peachpuff :
		colorname.equals("Navajowhite") ? Navajowhite :
		colorname.equals("Palegoldenrod") ? Palegoldenrod :
		colorname.equals("Moccasin") ? Moccasin :
		colorname.equals("Wheat") ? Wheat :
		colorname.equals("Bisque") ? Bisque :
		colorname.equals("Blanchedalmond") ? Blanchedalmond :
		colorname.equals("Papayawhip") ? Papayawhip :
		colorname.equals("Cornsilk") ? Cornsilk :
		colorname.equals("Lightyellow") ? Lightyellow :
		colorname.equals("Lightgoldenrodyellow") ? Lightgoldenrodyellow :
		colorname.equals("Lemonchiffon") ? Lemonchiffon :
		colorname.equals("Antiquewhite") ? Antiquewhite :
		colorname.equals("Beige") ? Beige :
		colorname.equals("Oldlace") ? Oldlace :
		colorname.equals("Ivory") ? Ivory :
		colorname.equals("Floralwhite") ? Floralwhite :
		
		colorname.equals("Greenyellow") ? Greenyellow :
		colorname.equals("Yellowgreen") ? Yellowgreen :
		colorname.equals("Olive") ? Olive :
		colorname.equals("Darkolivegreen") ? Darkolivegreen :
		colorname.equals("Olivedrab") ? Olivedrab :
		colorname.equals("Chartreuse") ? Chartreuse :
		colorname.equals("Lawngreen") ? Lawngreen :
		colorname.equals("Lime") ? Lime :
		colorname.equals("Limegreen") ? Limegreen :
		colorname.equals("Forestgreen") ? Forestgreen :
		colorname.equals("Green") ? Green :
		colorname.equals("Darkgreen") ? Darkgreen :
		colorname.equals("Seagreen") ? Seagreen :
		colorname.equals("Mediumseagreen") ? Mediumseagreen :
		colorname.equals("Darkseagreen") ? Darkseagreen :
		colorname.equals("Lightgreen") ? Lightgreen :
		colorname.equals("Palegreen") ? Palegreen :
		colorname.equals("Springgreen") ? Springgreen :
		colorname.equals("Mediumspringgreen") ? Mediumspringgreen :
		colorname.equals("Honeydew") ? Honeydew :
		colorname.equals("Mintcream") ? Mintcream :
		
		colorname.equals("Azure") ? Azure :
		colorname.equals("Lightcyan") ? Lightcyan :
		colorname.equals("Aliceblue") ? Aliceblue :
		colorname.equals("Darkslategray") ? Darkslategray :
		colorname.equals("Darkslatenavy") ? Darkslatenavy :
		colorname.equals("Darkslatered") ? Darkslatered :
		colorname.equals("Steelblue") ? Steelblue :
		colorname.equals("Mediumaquamarine") ? Mediumaquamarine :
		colorname.equals("Aquamarine") ? Aquamarine :
		colorname.equals("Mediumturquoise") ? Mediumturquoise :
		colorname.equals("Turquoise") ? Turquoise :
		colorname.equals("Lightseagreen") ? Lightseagreen :
		colorname.equals("Darkcyan") ? Darkcyan :
		colorname.equals("Teal") ? Teal :
		colorname.equals("Cadetblue") ? Cadetblue :
		colorname.equals("Darkturquoise") ? Darkturquoise :
		colorname.equals("Aqua") ? Aqua :
		colorname.equals("Cyan") ? Cyan :
		colorname.equals("Lightblue") ? Lightblue :
		colorname.equals("Powderblue") ? Powderblue :
		colorname.equals("Paleturquoise") ? Paleturquoise :
		
		colorname.equals("Skyblue") ? Skyblue :
		colorname.equals("Lightskyblue") ? Lightskyblue :
		colorname.equals("Deepskyblue") ? Deepskyblue :
		colorname.equals("Dodgerblue") ? Dodgerblue :
		colorname.equals("Ghostwhite") ? Ghostwhite :
		colorname.equals("Lavender") ? Lavender :
		colorname.equals("Lightsteelblue") ? Lightsteelblue :
		colorname.equals("Slategray") ? Slategray :
		colorname.equals("Lightslategray") ? Lightslategray :
		
		
		colorname.equals("Indigo") ? Indigo :
		colorname.equals("Darkslateblue") ? Darkslateblue :
		colorname.equals("Midnightblue") ? Midnightblue :
		colorname.equals("Navy") ? Navy :
		colorname.equals("Darkblue") ? Darkblue :
		colorname.equals("Slateblue") ? Slateblue :
		colorname.equals("Mediumslateblue") ? Mediumslateblue :
		colorname.equals("Cornflowerblue") ? Cornflowerblue :
		colorname.equals("Royalblue") ? Royalblue :
		colorname.equals("Mediumblue") ? Mediumblue :
		colorname.equals("Blue") ? Blue :
		
		
		colorname.equals("Thistle") ? Thistle :
		colorname.equals("Plum") ? Plum :
		colorname.equals("Orchid") ? Orchid :
		colorname.equals("Violet") ? Violet :
		colorname.equals("Fuchsia") ? Fuchsia :
		colorname.equals("Magenta") ? Magenta :
		colorname.equals("Mediumpurple") ? Mediumpurple :
		colorname.equals("Mediumorchid") ? Mediumorchid :
		colorname.equals("Darkorchid") ? Darkorchid :
		colorname.equals("Blueviolet") ? Blueviolet :
		colorname.equals("Darkviolet") ? Darkviolet :
		colorname.equals("Purple") ? Purple :
		colorname.equals("Darkmagenta") ? Darkmagenta :
		colorname.equals("Mediumvioletred") ? Mediumvioletred :
		colorname.equals("Midnightblack") ? Midnightblack :
		colorname.equals("Midnightgray") ? Midnightgray :
		0;
	}
}
