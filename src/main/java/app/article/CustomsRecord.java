package app.article;

/**
 * Holds a customs tariff number C record and adds nothing to its base.
 */
final class CustomsRecord extends IdentifierMappingBase {

	CustomsRecord(String[] data) {
		super(data);
	}
}
