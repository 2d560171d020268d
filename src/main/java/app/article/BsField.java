package app.article;

import app.core.events.CodedEnum;

/**
 * Fields of a record, each given a code, one or more lengths and a text type. The codes run
 * consecutively from 2 to 29.
 */
enum BsField implements CodedEnum
    {
    bsProcessReminder(2, 1, TextType.ttAlpha),
    bsArticleNumber(3, 15, TextType.ttAlpha),
    bsShortText1(4, 40, TextType.ttAlpha),
    bsShortText2(5, 40, TextType.ttAlpha),
    bsAmountUnit(6, 4, TextType.ttAlpha),
    bsPriceId(7, 1, TextType.ttNumeric),
    bsPriceIdDirectSetting(8, 6, TextType.ttNumeric),
    /**
     * Two lengths are given here, but nothing reads them since only the code is kept.
     */
    bsPrice(9, new int[]{8, 2}, TextType.ttNumeric),
    bsDiscountGroup(10, 4, TextType.ttAlpha),
    bsMainTraidingGroup(11, 3, TextType.ttAlpha),
    bsTraidingGroup(12, 10, TextType.ttAlpha),
    bsMatchcode(13, 15, TextType.ttAlpha),
    bsAlternativeArticleNumberCreatorContraction(14, 13, TextType.ttAlpha),
    bsAlternativeArticleNumber(15, 15, TextType.ttAlpha),
    bsOfferorNumberCreatorContraction(16, 13, TextType.ttAlpha),
    bsOfferorNumber(17, 35, TextType.ttAlpha),
    bsOfferorType(18, 35, TextType.ttAlpha),
    bsEan(19, 18, TextType.ttAlphaOrNumeric),
    bsConnectionNumber(20, 15, TextType.ttAlpha),
    bsMinimumPackageAmount(21, new int[]{5, 0}, TextType.ttNumeric),
    bsCatalogueSite(22, 15, TextType.ttAlpha),
    bsTextId(23, 1, TextType.ttNumeric),
    bsLongtextNumber(24, 15, TextType.ttAlpha),
    bsCostType(25, 2, TextType.ttNumeric),
    bsWarehouseReminder(26, 1, TextType.ttNumeric),
    bsReferenceNumberCreatorContraction(27, 13, TextType.ttAlpha),
    bsReferenceNumber(28, 17, TextType.ttAlpha),
    bsValueAddedTaxReminder(29, 1, TextType.ttNumeric);

    /**
     * The code of this field.
     */
    private final int code;

    /**
     * Creates a <code>BsField</code> entry with the given integer code and a single length.
     *
     * @param inCode The code of this field.
     * @param inLength The length of this field.
     * @param inType The text type of this field.
     */
    BsField(final int inCode, final int inLength, final TextType inType)
        {
        // Wraps the single length in an array so both constructors share one path.
        this(inCode, new int[]{inLength}, inType);
        }

    /**
     * Creates a <code>BsField</code> entry with the given integer code and a set of lengths.
     * <p/>
     * Only the code is stored.
     *
     * @param inCode The code of this field.
     * @param inLengths The lengths of this field.
     * @param inType The text type of this field.
     */
    BsField(final int inCode, final int[] inLengths, final TextType inType)
        {
        // Lengths and text type are accepted but discarded; the code is the only data this enum
        // exposes.
        this.code = inCode;
        }

    /**
     * Gets the numerical code of this field.
     * @return The code, as defined at instantiation.
     */
    @Override
    public final int getCode()
        {
        return this.code;
        }
    }
