/*
 * A fixed typographic scale of fifteen text styles. Each style copies BaseTextStyles.DEFAULT and
 * overrides only family, weight, size, line height and letter spacing with the numbered
 * TypeScaleValues entries, so every other attribute comes from DEFAULT. TextStyle.copy returns a
 * new instance and leaves DEFAULT unchanged. All fields are computed once, when the object is
 * first accessed, so TypeScaleValues and BaseTextStyles must be usable by then.
 */
package unnamed

import androidx.compose.ui.text.TextStyle

object Typography {

	@JvmField
	val style1: TextStyle = BaseTextStyles.DEFAULT.copy(
		fontFamily = TypeScaleValues.style1FontFamily,
		fontWeight = TypeScaleValues.style1FontWeight,
		fontSize = TypeScaleValues.style1FontSize,
		lineHeight = TypeScaleValues.style1LineHeight,
		letterSpacing = TypeScaleValues.style1LetterSpacing
	)

	/**
	 * Uses only style2 values, so changing style1 values does not affect this style.
	 */
	@JvmField
	val style2: TextStyle = BaseTextStyles.DEFAULT.copy(
		fontFamily = TypeScaleValues.style2FontFamily,
		fontWeight = TypeScaleValues.style2FontWeight,
		fontSize = TypeScaleValues.style2FontSize,
		lineHeight = TypeScaleValues.style2LineHeight,
		letterSpacing = TypeScaleValues.style2LetterSpacing
	)

	/**
	 * Any DEFAULT attribute outside the five overrides, such as color, carries over unchanged.
	 */
	@JvmField
	val style3: TextStyle = BaseTextStyles.DEFAULT.copy(
		fontFamily = TypeScaleValues.style3FontFamily,
		fontWeight = TypeScaleValues.style3FontWeight,
		fontSize = TypeScaleValues.style3FontSize,
		lineHeight = TypeScaleValues.style3LineHeight,
		letterSpacing = TypeScaleValues.style3LetterSpacing
	)

	/**
	 * Fourth entry; its line height comes from TypeScaleValues, not from DEFAULT.
	 */
	@JvmField
	val style4: TextStyle = BaseTextStyles.DEFAULT.copy(
		fontFamily = TypeScaleValues.style4FontFamily,
		fontWeight = TypeScaleValues.style4FontWeight,
		fontSize = TypeScaleValues.style4FontSize,
		lineHeight = TypeScaleValues.style4LineHeight,
		letterSpacing = TypeScaleValues.style4LetterSpacing
	)

	/**
	 * Fifth entry, built the same way from the style5 values.
	 */
	@JvmField
	val style5: TextStyle = BaseTextStyles.DEFAULT.copy(
		fontFamily = TypeScaleValues.style5FontFamily,
		fontWeight = TypeScaleValues.style5FontWeight,
		fontSize = TypeScaleValues.style5FontSize,
		lineHeight = TypeScaleValues.style5LineHeight,
		letterSpacing = TypeScaleValues.style5LetterSpacing
	)

	/**
	 * Sixth entry; a new style needs a matching set of five TypeScaleValues members.
	 */
	@JvmField
	val style6: TextStyle = BaseTextStyles.DEFAULT.copy(
		fontFamily = TypeScaleValues.style6FontFamily,
		fontWeight = TypeScaleValues.style6FontWeight,
		fontSize = TypeScaleValues.style6FontSize,
		lineHeight = TypeScaleValues.style6LineHeight,
		letterSpacing = TypeScaleValues.style6LetterSpacing
	)

	/**
	 * Seventh entry, drawn from the style7 family, weight, size, line height and spacing.
	 */
	@JvmField
	val style7: TextStyle = BaseTextStyles.DEFAULT.copy(
		fontFamily = TypeScaleValues.style7FontFamily,
		fontWeight = TypeScaleValues.style7FontWeight,
		fontSize = TypeScaleValues.style7FontSize,
		lineHeight = TypeScaleValues.style7LineHeight,
		letterSpacing = TypeScaleValues.style7LetterSpacing
	)

	/**
	 * Eighth entry; editing DEFAULT changes every style's attributes that are not overridden.
	 */
	@JvmField
	val style8: TextStyle = BaseTextStyles.DEFAULT.copy(
		fontFamily = TypeScaleValues.style8FontFamily,
		fontWeight = TypeScaleValues.style8FontWeight,
		fontSize = TypeScaleValues.style8FontSize,
		lineHeight = TypeScaleValues.style8LineHeight,
		letterSpacing = TypeScaleValues.style8LetterSpacing
	)

	/**
	 * Ninth entry, fixed once the object has initialized.
	 */
	@JvmField
	val style9: TextStyle = BaseTextStyles.DEFAULT.copy(
		fontFamily = TypeScaleValues.style9FontFamily,
		fontWeight = TypeScaleValues.style9FontWeight,
		fontSize = TypeScaleValues.style9FontSize,
		lineHeight = TypeScaleValues.style9LineHeight,
		letterSpacing = TypeScaleValues.style9LetterSpacing
	)

	/**
	 * Tenth entry, drawn from the style10 values.
	 */
	@JvmField
	val style10: TextStyle = BaseTextStyles.DEFAULT.copy(
		fontFamily = TypeScaleValues.style10FontFamily,
		fontWeight = TypeScaleValues.style10FontWeight,
		fontSize = TypeScaleValues.style10FontSize,
		lineHeight = TypeScaleValues.style10LineHeight,
		letterSpacing = TypeScaleValues.style10LetterSpacing
	)

	/**
	 * Eleventh entry; letter spacing is overridden, so DEFAULT's spacing never applies.
	 */
	@JvmField
	val style11: TextStyle = BaseTextStyles.DEFAULT.copy(
		fontFamily = TypeScaleValues.style11FontFamily,
		fontWeight = TypeScaleValues.style11FontWeight,
		fontSize = TypeScaleValues.style11FontSize,
		lineHeight = TypeScaleValues.style11LineHeight,
		letterSpacing = TypeScaleValues.style11LetterSpacing
	)

	/**
	 * Twelfth entry, drawn from the style12 values.
	 */
	@JvmField
	val style12: TextStyle = BaseTextStyles.DEFAULT.copy(
		fontFamily = TypeScaleValues.style12FontFamily,
		fontWeight = TypeScaleValues.style12FontWeight,
		fontSize = TypeScaleValues.style12FontSize,
		lineHeight = TypeScaleValues.style12LineHeight,
		letterSpacing = TypeScaleValues.style12LetterSpacing
	)

	/**
	 * Thirteenth entry; its font family comes from style13, not DEFAULT.
	 */
	@JvmField
	val style13: TextStyle = BaseTextStyles.DEFAULT.copy(
		fontFamily = TypeScaleValues.style13FontFamily,
		fontWeight = TypeScaleValues.style13FontWeight,
		fontSize = TypeScaleValues.style13FontSize,
		lineHeight = TypeScaleValues.style13LineHeight,
		letterSpacing = TypeScaleValues.style13LetterSpacing
	)

	/**
	 * Fourteenth entry, drawn from the style14 values.
	 */
	@JvmField
	val style14: TextStyle = BaseTextStyles.DEFAULT.copy(
		fontFamily = TypeScaleValues.style14FontFamily,
		fontWeight = TypeScaleValues.style14FontWeight,
		fontSize = TypeScaleValues.style14FontSize,
		lineHeight = TypeScaleValues.style14LineHeight,
		letterSpacing = TypeScaleValues.style14LetterSpacing
	)

	/**
	 * Last of the fifteen; any added style must follow the same five-field copy pattern.
	 */
	@JvmField
	val style15: TextStyle = BaseTextStyles.DEFAULT.copy(
		fontFamily = TypeScaleValues.style15FontFamily,
		fontWeight = TypeScaleValues.style15FontWeight,
		fontSize = TypeScaleValues.style15FontSize,
		lineHeight = TypeScaleValues.style15LineHeight,
		letterSpacing = TypeScaleValues.style15LetterSpacing
	)
}
