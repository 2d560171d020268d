package app.article;

/*
 * Wrapper for a String array.
 */
final class StringArrayWrapper extends IdentifierMappingBase {
	/*
	 * Initialize wrapper.
	 * arrayToWrap: Array to wrap.
	 */
	StringArrayWrapper(String[] arrayToWrap) {
		// The array is handed unchanged to the base class constructor.
		super(arrayToWrap);
	}
}
