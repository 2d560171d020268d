/*
 * Reads Datanorm data from raw resources into separate parsers and answers article lookups from
 * them. Each line is split at semicolons, and a "V" header line chooses by its data type which
 * parser receives the following lines. That parser is created on first use and gets the header as
 * rootRule if it has none. searchArticle combines the catalog's article and notes with text values
 * taken from the first parser that yields any.
 */
package app.article;

import android.content.Context;

import app.util.ArrayUtils;
import app.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

public final class DatanormReader {

	private static final String logTag = "e0";

	private DatanormCatalog catalog;
	private ListRecordParser tradingGroups;
	private ResourceRules discountGroups;
	private PrefixedRecordParser sets;
	private PropertyParser priceChanges;
	private EmptyRecordParser texts;
	private PlainParser billOfMaterials;

	/**
	 * Parsing happens entirely in the constructor, so lookups work straight away. With a null id
	 * array every parser stays null and searchArticle returns null.
	 */
	public DatanormReader(Context context, int... resIds) {
		super();
		if (resIds != null) {
			InputStream[] streams = new InputStream[resIds.length];
			for (int i = 0; i < resIds.length; i++) {
				streams[i] = FileUtils.openRawStream(context, resIds[i]);
			}
			parseStreams(streams);
		}
	}

	private final void parseStreams(InputStream... streams) {
		if (streams != null) {
			ParseRules currentParser;
			String input;
			String type;
			String[] tmp;
			ArticleRecordFormat doc;
			ArticleRecordFormat.RecordType rdt;
			long lc;
			for (InputStream stream : streams) {
				if (stream != null) {
					BufferedReader reader;
					try {
						// If UTF-8 is unavailable, the error is logged and the platform default
						// charset is used.
						reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						ParserDebug.logError(logTag, e, true);
						reader = new BufferedReader(new InputStreamReader(stream));
					}
					// The parser choice is reset for each stream, so lines before a stream's first
					// V header are ignored.
					currentParser = null;
					lc = 0L;
					try {
						while ((input = reader.readLine()) != null) {
							// The counter only advances in debug mode, where every 500th line is
							// logged.
							if (ParserDebug.debug && lc % 500L == 0L) {
								ParserDebug.logDebug(logTag, "read line " + lc);
							}
							tmp = StringUtils.splitNullSafe(input, ";");
							type = ArrayUtils.getOrDefault(tmp, 0, null);
							if (StringUtils.equalsIgnoreCase(type, "V")) {
								doc = new ArticleRecordFormat(tmp);
								rdt = ArticleRecordFormat.RecordType.fromCode(doc.getDataType());
								ParserDebug.logDebug(logTag, "read Datanorm-Document");
								switch (rdt) {
								// Artikelstammsätze:
								case rdArticleBasicData:
									if (catalog == null) {
										catalog = new DatanormCatalog();
									}
									currentParser = catalog;
									break;

								case rdTradingGroupsRecords:
									if (tradingGroups == null) {
										tradingGroups = new ListRecordParser();
									}
									currentParser = tradingGroups;
									break;
								case rdDiscountGroupsRecords:
									if (discountGroups == null) {
										discountGroups = new ResourceRules();
									}
									currentParser = discountGroups;
									break;
								case rdSetRecords:
									if (sets == null) {
										sets = new PrefixedRecordParser();
									}
									currentParser = sets;
									break;
								case rdPriceChangeRecords:
									if (priceChanges == null) {
										priceChanges = new PropertyParser();
									}
									currentParser = priceChanges;
									break;
								case rdTextRecords:
									if (texts == null) {
										texts = new EmptyRecordParser();
									}
									currentParser = texts;
									break;
								case rdOenormBillOfMaterialsData:
									if (billOfMaterials == null) {
										billOfMaterials = new PlainParser();
									}
									currentParser = billOfMaterials;
									break;
								default:
									// An unknown data type clears the parser, so lines up to the
									// next header are skipped.
									currentParser = null;
								}
								// Only the first header of each kind becomes the parser's root;
								// later headers of that kind, even in other files, are not stored.
								if (currentParser != null && currentParser.rootRule == null) {
									currentParser.rootRule = doc;
								}
							}
							else if (currentParser != null) {
								currentParser.parseRule(type, tmp);
							}
							if (ParserDebug.debug) {
								lc++;
							}
						}
					} catch (IOException e) {
						ParserDebug.logError(logTag, e, true);
					}
				}
				// Each stream is closed after reading, including when reading failed.
				StreamUtils.closeQuietly(stream);
			}
		}
	}

	private final ArticleFields findArticle(String articleId) {
		return catalog != null ? catalog.findArticle(articleId) : null;
	}
	private final List<String> findArticleNotes(String articleId) {
		return catalog != null ? catalog.findNotes(articleId) : null;
	}
	/**
	 * Parsers are asked in this order: bill of materials, texts, price changes, sets, discount
	 * groups, trading groups, catalog.
	 */
	private final List<String> findAllTexts(String key) {
		return firstMatch(
				key
				,billOfMaterials
				,texts
				,priceChanges
				,sets
				,discountGroups
				,tradingGroups
				,catalog
				);
	}
	/**
	 * Parsers that were never created are skipped, and the search stops at the first non-null
	 * list, even an empty one.
	 */
	private final static List<String> firstMatch(String key, ParseRules... parsers) {
		List<String> result = null;
		if (parsers != null) {
			for (int i = 0; result == null && i < parsers.length; i++) {
				if (parsers[i] != null) {
					result = parsers[i].collectValues(key);
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns null when the article is unknown. Otherwise texts holds the article's D notes and
	 * names holds the values found for its long text, and either may be null.
	 */
	public final ArticleInfo searchArticle(String articleId) {
		ParserDebug.logDebug(logTag, "searchArticle: " + articleId);
		ArticleFields aff;
		ArticleInfo result;
		aff = findArticle(articleId);
		if (aff != null) {
			ParserDebug.logDebug(logTag, "article found: " + articleId);
			result = new ArticleInfo();
			result.articleFields = aff;
			result.texts = findArticleNotes(articleId);
			result.names = findAllTexts(aff.getLongText());
		}
		else {
			result = null;
			ParserDebug.logInfo(logTag, "article not found: " + articleId);
		}
		return result;
	}
}
