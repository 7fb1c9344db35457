/*
 * Resolves references in conjugation records against four string tables in a page file, one per
 * ConjArray kind. resolve turns a numeric item into the string at that table position and leaves
 * any other item unchanged. The public methods pick the table, and for tense sets and pronoun sets
 * they parse the resolved value further.
 */
package com.talravio.dictionary.model.conjugation;

import com.talravio.dictionary.model.database.PageFile;
import com.talravio.dictionary.model.util.StringSplitter;

public class ConjRules {
	private final PageFile pageFile;
	/**
	 * Virtual offsets of the tables, indexed by ConjArray ordinal, so there must be one entry per
	 * enum constant, in enum order.
	 */
	private final int[] arrayOffsets;

	public ConjRules(PageFile pageFile, int[] arrayOffsets) {
		if( null==pageFile )
			throw new NullPointerException("pageFile is null");
		if( null==arrayOffsets )
			throw new NullPointerException("arrayOffsets is null");

		this.pageFile = pageFile;
		this.arrayOffsets = arrayOffsets;
	}

	String resolve(String item, ConjArray array) {
		try {
			// A non-numeric item throws NumberFormatException, which is caught so the item is
			// returned as the string itself.
			int index = Integer.parseInt(item);
			int arrayOffset = arrayOffsets[array.ordinal()];
			int physicalArrayOffset = pageFile.virtualToPhysical(arrayOffset);
			// Each table is a 4-byte count followed by that many 4-byte virtual string offsets.
			int count = pageFile.intAtPhysical(physicalArrayOffset);

			// A numeric item indexes the array; the array element is the virtual offset of the string to use.
			if( index >= count )
				throw new IllegalArgumentException("index >= count: array="+array.toString() + " index=" + index + " count=" + count);
			// Example: index 2 reads the int at physicalArrayOffset + 4 + 8, just past the count
			// and two earlier entries.
			int dataOffset = pageFile.intAtPhysical(physicalArrayOffset + 4 + index*4);
			item = pageFile.stringAtVirtual(dataOffset);
		} catch( NumberFormatException e ) {
			// Ignore. item is already a string and needs no conversion.
		}
		return item;
	}

	public String[] resolvePronounSet(String item) {
		String value = resolve(item, ConjArray.PronounSets);
		// The resolved value is an id, then "~~", then pronouns separated by "~~". The id must
		// equal the item passed in, or a RuntimeException is thrown.
		String[] idAndSet = StringSplitter.splitInTwo(value, "~~");
		String id = idAndSet[0];
		String[] pronouns = StringSplitter.split(idAndSet[1], "~~", 0);
		if( !id.equals(item))
			throw new RuntimeException("resolvePronounSet(): id != item for id=" + id + ", item=" + item + ", value:\n" + value);
		return pronouns;
	}

	public ConjTenseSet resolveTenseSet(String item) {
		return ConjTenseSet.parse(this, resolve(item, ConjArray.TenseSets));
	}

	public String resolveCommonWordsSchema(String item) {
		return resolve(item, ConjArray.CommonWordSchemas);
	}

	public String resolveSuffixSchema(String item) {
		return resolve(item, ConjArray.SuffixSchemas);
	}

	/**
	 * Constant order matters, because ordinal() selects the entry in arrayOffsets.
	 */
	enum ConjArray {
		PronounSets,
		TenseSets,
		CommonWordSchemas,
		SuffixSchemas
	}

}
