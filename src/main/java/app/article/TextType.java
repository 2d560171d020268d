package app.article;

/**
 * Kinds of field content: letters, digits, or either.
 */
enum TextType {
	ttAlpha,
	ttNumeric,
	ttAlphaOrNumeric;
}
