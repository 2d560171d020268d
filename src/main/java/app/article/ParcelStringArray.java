/*
 * Record type that hands its string array straight to RecordBase's constructor.
 */
package app.article;

final class ParcelStringArray extends RecordBase{

	ParcelStringArray(String[] data) {
		super(data);
	}

}
