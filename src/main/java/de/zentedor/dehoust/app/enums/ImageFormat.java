package de.zentedor.dehoust.app.enums;

import app.core.events.CodedEnum;

/**
 * Supported <b>image formats</b> with their coded <b>values</b>, <code>file extensions</code>, <b>ranks</b> and
 * <b>weights</b>.
 */
@SuppressWarnings("SpellCheckingInspection")
public enum ImageFormat implements CodedEnum
{
	// CONSTANTS:
	// enum key-value mapping
	jpg(10, ".jpg", 2, 1),
	/**
	 * fromValue() resolves constants by these codes, so each code must stay unique. Ranks differ
	 * per constant while every weight is 1.
	 */
	png(20, ".png", 1, 1),
	webp(30, ".webp", 0, 1),
	;



	// INSTANCE ATTRIBUTES:
	/**
	 * Coded representation of <code>this</code> enum <i>constant</i>.
	 */
	private final int value;
	/**
	 * <code>Extension</code> of the modeled <b>image format</b>.
	 */
	private final String extension;
	/**
	 * <b>Rank</b> of the image <i>format</i>.
	 */
	private final int rank;
	/**
	 * <b>Weight</b> of the image <i>format</i>.
	 */
	private final int weight;



	// CONSTRUCTION:
	/**
	 * Creates a constant with its coded value, extension, rank and weight.
	 *
	 * @param aValue        coded representation of <code>this</code> enum <i>constant</i>.
	 * @param anExtension   file <i>extension</i> of the modeled <b>image format</b>.
	 * @param aRank         the associated <b>rank</b>.
	 * @param aWeight       the associated <b>weight</b>.
	 */
	ImageFormat(int aValue, String anExtension, int aRank, int aWeight)
	{
		// set attributes
		this.value = aValue;
		this.extension = anExtension;
		this.rank = aRank;
		this.weight = aWeight;
	}



	// FACTORIES:
	/**
	 * Enum constant <b>factory</b>.
	 *
	 * @param value coded representation of the desired enum constant.
	 * @return instance reflecting the argument value, or <code>null</code> for a <code>null</code> argument.
	 */
	public static final ImageFormat fromValue(Integer value)
	{
		// A null code yields null before the lookup, so a null Integer is never unboxed into the
		// int parameter of findByIndex().
		return (value == null) ? null : CodedEnum.EnumHelper.findByIndex(values(), value);
	}



	// LOGIC:
	/**
	 * <code>Getter</code> for the <i>coded value</i> representing <code>this</code> enum <i>constant</i>.
	 *
	 * @return the enum constant's <i>code</i>.
     */
	@Override
   public final int getCode()
   {
      return this.value;
   }
	/**
	 * <code>Getter</code> for the <b>file extension</b> of the modeled image type.
	 *
	 * @return the image format <b>extension</b>.
     */
	public final String getExtension()
	{
		return extension;
	}
	/**
	 * <code>Getter</code> for the <b>weight</b> of the image type.
	 *
	 * @return the <b>weight</b> of the modeled image type.
	 */
	public final int getWeight()
	{
		return weight;
	}
	/**
	 * <code>Getter</code> for the <b>rank</b> of the image type.
	 * @return the <b>rank</b> of the image type.
	 */
	public final int getRank()
	{
		return rank;
	}
}
