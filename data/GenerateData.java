/*
 * Parses the line-based dictionary text into word entries, conjugation tables and phrasebook
 * categories, then writes them out as fifteen binary page files. main first reads every line into
 * lists and sorts the entries by normalized search term. It then fills Page buffers in a fixed
 * order: conj arrays, per-entry trans/words/search records, the two index pages, buckets, quiz
 * lists and the phrasebook pages. The put methods return byte offsets that other pages store, so a
 * record must be written before anything that points to it. setInt back-patches placeholder ints
 * that putInts reserved earlier.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Writes the bundled page files into src/main/assets from data/dictionary.txt. Run from the
 * project root: java data/GenerateData.java
 * A page file is read whole: big-endian 4-byte ints, strings as DataOutput.writeUTF, offsets are
 * byte positions in the file.
 */
public class GenerateData {
	/** Bucket.ORDER; the buckets file follows BucketScheme.ofDepth(2). */
	static final String ORDER = "0123456789abcdefghijklmnopqrstuvwxyz";
	/**
	 * Joins a phrase to its translation in each phdata item; the pronoun lines use the same
	 * literal after their index.
	 */
	static final String PHRASE_SEPARATOR = "~~";

	/**
	 * One "== " block of the text; gender stays "?" without a bracket, conj stays null for
	 * non-verbs, and wordOffset is set once the record is in words and is read later by the index
	 * and quiz pages.
	 */
	static class Entry {
		String language, word, gender = "?", conj;
		List<String> meanings = new ArrayList<>();
		List<String> examples = new ArrayList<>();
		int wordOffset;

		String searchTerm() {
			return normalize(word);
		}

		/**
		 * Ties on search term put English first; the value also serves as the quiz language index,
		 * 0 for quizen and 1 for quizxx.
		 */
		int languageOrder() {
			return language.equals("en") ? 0 : 1;
		}
	}

	static class Category {
		String en, xx;
		List<String> items = new ArrayList<>();
	}

	/** A growing page file. */
	static class Page extends ByteArrayOutputStream {
		/**
		 * Writes straight into this buffer, so size() is the current write position and every int
		 * is big-endian.
		 */
		final DataOutputStream out = new DataOutputStream(this);

		int pos() {
			return size();
		}

		/**
		 * Returns the offset the int was written at, so callers can store it elsewhere.
		 */
		int putInt(int v) throws IOException {
			int p = pos();
			out.writeInt(v);
			return p;
		}

		int putString(String s) throws IOException {
			int p = pos();
			out.writeUTF(s);
			return p;
		}

		/**
		 * Writes a length-prefixed array and returns the offset of the count; element i lies at p
		 * + 4 + 4*i, e.g. putInts([7, 9]) at offset 0 puts 2 at 0, 7 at 4 and 9 at 8.
		 */
		int putInts(List<Integer> values) throws IOException {
			int p = putInt(values.size());
			for (int v : values)
				out.writeInt(v);
			return p;
		}

		/**
		 * Overwrites four already-written bytes in the same big-endian layout as writeInt; it is
		 * used to patch slots that putInts reserved with zeros.
		 */
		void setInt(int at, int v) {
			buf[at] = (byte) (v >>> 24);
			buf[at + 1] = (byte) (v >>> 16);
			buf[at + 2] = (byte) (v >>> 8);
			buf[at + 3] = (byte) v;
		}
	}

	/** StringUtil.getSearchTerm. */
	static String normalize(String term) {
		// NFD splits accented letters into base letter plus combining marks, which are then
		// dropped, e.g. "Ação" becomes "acao".
		return Normalizer.normalize(term, Normalizer.Form.NFD).replaceAll("\\p{M}+", "").toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Splits on "~" or "|" and repeats an item "x*3" three times, e.g. "a | b*2" gives "a~b~b"; a
	 * star at index 0 is kept literally, and the -1 limit keeps trailing empty items.
	 */
	static String expandSchema(String schema) {
		List<String> items = new ArrayList<>();
		for (String item : schema.trim().split("\\s*[~|]\\s*", -1)) {
			int star = item.lastIndexOf('*');
			int n = star > 0 ? Integer.parseInt(item.substring(star + 1)) : 1;
			for (int i = 0; i < n; i++)
				items.add(star > 0 ? item.substring(0, star) : item);
		}
		return String.join("~", items);
	}

	public static void main(String[] args) throws IOException {
		Path out = Paths.get("src/main/assets");
		List<String> pronouns = new ArrayList<>(), tenses = new ArrayList<>(),
				commons = new ArrayList<>(), suffixes = new ArrayList<>();
		List<Entry> entries = new ArrayList<>();
		List<Category> categories = new ArrayList<>();
		Entry entry = null;
		Category category = null;
		// Lines are trimmed first; blank lines and "#" comments are skipped, but "## " starts a
		// category and must pass.
		for (String line : Files.readAllLines(Paths.get("data/dictionary.txt"), StandardCharsets.UTF_8)) {
			String t = line.trim();
			if (t.isEmpty() || t.startsWith("#") && !t.startsWith("## "))
				continue;
			if (t.startsWith("pronouns:")) {
				// Prefixes each pronoun line with its position, so the third such line becomes
				// "2~~...".
				pronouns.add(pronouns.size() + "~~" + t.substring(9).trim());
			} else if (t.startsWith("tenses:")) {
				tenses.add(t.substring(7).trim().replaceAll("\\s*\\|\\s*", "\n"));
			} else if (t.startsWith("common:")) {
				commons.add(expandSchema(t.substring(7)));
			} else if (t.startsWith("suffixes:")) {
				suffixes.add(expandSchema(t.substring(9)));
			} else if (t.startsWith("== ")) {
				// Header form "== lang word [gender]"; "== pt casa [f]" gives language pt, word
				// casa, gender f, taking everything up to the last character as the gender.
				entry = new Entry();
				String[] p = t.substring(3).split(" ", 2);
				entry.language = p[0];
				entry.word = p[1];
				int b = entry.word.indexOf(" [");
				if (b > 0) {
					entry.gender = entry.word.substring(b + 2, entry.word.length() - 1);
					entry.word = entry.word.substring(0, b);
				}
				entries.add(entry);
			} else if (t.startsWith("m: ")) {
				// Meaning, example and conj lines must follow an entry header, since entry is null
				// before the first one.
				entry.meanings.add(t.substring(3).trim());
			} else if (t.startsWith("Ex: ") || t.startsWith("Def: ")) {
				// Ex/Def lines, prefix included, are appended to the latest meaning after a
				// newline, so a meaning must precede them.
				int last = entry.meanings.size() - 1;
				entry.meanings.set(last, entry.meanings.get(last) + "\n" + t);
			} else if (t.startsWith("ex: ")) {
				entry.examples.add(t.substring(4).trim());
			} else if (t.startsWith("conj:")) {
				// Fields are first, second, the middle ones joined as a suffix schema, and last;
				// "a | b | x*2 | y | z" gives "a\nb\nx~x~y\nz", while a bare number as the suffix
				// passes unexpanded.
				String[] p = t.substring(5).trim().split("\\s*\\|\\s*", -1);
				StringBuilder suffix = new StringBuilder();
				for (int i = 2; i < p.length - 1; i++)
					suffix.append(i > 2 ? "~" : "").append(p[i]);
				String s = suffix.toString();
				entry.conj = p[0] + "\n" + p[1] + "\n" + (s.matches("\\d+") ? s : expandSchema(s)) + "\n" + p[p.length - 1];
			} else if (t.startsWith("## ")) {
				category = new Category();
				String[] p = t.substring(3).split("\\s*\\|\\s*");
				category.en = p[0];
				category.xx = p[1];
				categories.add(category);
			} else if (t.contains(" = ")) {
				String[] p = t.split("\\s*=\\s*", 2);
				category.items.add(p[0] + PHRASE_SEPARATOR + p[1]);
			} else {
				// Any other line stops the whole run, so no files are written.
				throw new IllegalArgumentException("Unknown line: " + line);
			}
		}

		// Sorting by normalized term is what lets buckets scan entries once and keeps index order
		// matching search order.
		Comparator<Entry> order = Comparator.comparing(Entry::searchTerm)
				.thenComparingInt(Entry::languageOrder).thenComparing(e -> e.word);
		entries.sort(order);

		// conj: the array of the four array offsets at 0, then the arrays, their strings and the
		// conjugation entries.
		Page conj = new Page();
		// Header: count 4 at offset 0 and four slots at 4, 8, 12 and 16, patched below with the
		// array offsets.
		conj.putInts(List.of(0, 0, 0, 0));
		List<List<String>> arrays = List.of(pronouns, tenses, commons, suffixes);
		for (int a = 0; a < arrays.size(); a++) {
			List<String> array = arrays.get(a);
			// Reserves count and zero slots for the array, then each string is written after them
			// and its offset patched into slot i.
			int arrayOffset = conj.putInts(new ArrayList<>(Collections.nCopies(array.size(), 0)));
			conj.setInt(4 + 4 * a, arrayOffset);
			for (int i = 0; i < array.size(); i++)
				conj.setInt(arrayOffset + 4 + 4 * i, conj.putString(array.get(i)));
		}

		// trans starts with the word count, so no article lies at offset 0.
		Page trans = new Page();
		trans.putInt(entries.size());
		Page words = new Page();
		Page search = new Page();
		search.putInt(entries.size());
		Map<Entry, Integer> searchOffsets = new HashMap<>();
		for (Entry e : entries) {
			// Article layout: gender, three newlines, meanings separated by "\n~~~~~\n", then six
			// newlines and the examples when there are any.
			StringBuilder article = new StringBuilder(e.gender).append("\n\n\n").append(String.join("\n~~~~~\n", e.meanings));
			if (!e.examples.isEmpty())
				article.append("\n\n\n\n\n\n").append(String.join("\n~~~~~\n", e.examples));
			int tranOff = trans.putString(article.toString());
			// 0 marks no conjugation; offset 0 is the conj header, never a string.
			int conjOff = e.conj == null ? 0 : conj.putString(e.conj);
			// Record: trans offset, conj offset, one language byte, then the word; wordOffset is
			// the record's first byte.
			e.wordOffset = words.putInt(tranOff);
			words.putInt(conjOff);
			words.out.writeByte(e.language.equals("en") ? 0 : 1);
			words.putString(e.word);
			// Entry keeps Object identity for equals and hashCode, so each entry has its own key
			// even when two share a term.
			searchOffsets.put(e, search.putString(e.searchTerm()));
		}

		// index and conjindex: count and search-string count, then per word its record offset in
		// words and its search term offset in search.
		List<Entry> verbs = new ArrayList<>();
		// verbs keeps the sorted order, so conjindex is sorted the same way as index.
		for (Entry e : entries)
			if (e.conj != null)
				verbs.add(e);
		Page index = masterIndex(entries, searchOffsets);
		Page conjIndex = masterIndex(verbs, searchOffsets);

		// buckets: for each bucket of BucketScheme.ofDepth(2), the index of its first word.
		List<String> boundaries = new ArrayList<>();
		// Depth 2 gives 36 + 36*36 = 1332 boundaries in ascending order "0", "00", "01", ... "z",
		// "z0", ..., "zz"; the count written is one more for the leading 0.
		addBoundaries(boundaries, "", 2);
		Page buckets = new Page();
		buckets.putInt(boundaries.size() + 1);
		buckets.putInt(0);
		int w = 0;
		for (String boundary : boundaries) {
			// Entries are sorted, so w only moves forward and each value is the index of the first
			// entry whose term is at least the boundary; entries past every boundary stay in the
			// last bucket.
			while (w < entries.size() && entries.get(w).searchTerm().compareTo(boundary) < 0)
				w++;
			buckets.putInt(w);
		}

		// quizen, quizxx: count and word record offsets of the words whose quiz answers (single
		// lower-case words, conjugated forms left out) are all unused by earlier quiz words.
		Page[] quiz = { new Page(), new Page() };
		for (int lang = 0; lang < 2; lang++) {
			List<Integer> offsets = new ArrayList<>();
			Set<String> used = new HashSet<>();
			for (Entry e : entries) {
				if (e.languageOrder() != lang)
					continue;
				Set<String> answers = quizAnswers(e);
				// Greedy per language in sorted order: an entry joins the quiz only if none of its
				// answers was claimed by an earlier chosen entry.
				if (!answers.isEmpty() && Collections.disjoint(answers, used)) {
					used.addAll(answers);
					offsets.add(e.wordOffset);
				}
			}
			quiz[lang].putInts(offsets);
		}

		// phindex: 16-byte prefix with the category count, then per category the offsets of its
		// English and Portuguese names in phcat and of its item array in phdata.
		Page phindex = new Page(), phcat = new Page(), phdata = new Page();
		// Header and each category record are 16 bytes, so category c starts at 16 + 16*c.
		phindex.putInt(categories.size());
		phindex.putInt(0);
		phindex.putInt(0);
		phindex.putInt(0);
		Map<String, Set<Integer>> postings = new TreeMap<>();
		for (int c = 0; c < categories.size(); c++) {
			Category cat = categories.get(c);
			phindex.putInt(phcat.putString(cat.en));
			phindex.putInt(phcat.putString(cat.xx));
			int arrayOffset = phdata.putInts(new ArrayList<>(Collections.nCopies(cat.items.size(), 0)));
			phindex.putInt(arrayOffset);
			phindex.putInt(0);
			for (int i = 0; i < cat.items.size(); i++) {
				phdata.setInt(arrayOffset + 4 + 4 * i, phdata.putString(cat.items.get(i)));
				// Tokens are runs of letters or digits of the normalized item, the "~~" separator
				// included in the split; c << 16 | i packs category and item index, e.g. category
				// 2 item 5 gives 131077, so i must stay below 65536.
				for (String token : normalize(cat.items.get(i)).split("[^\\p{L}\\p{N}]+"))
					if (!token.isEmpty())
						postings.computeIfAbsent(token, k -> new TreeSet<>()).add(c << 16 | i);
			}
		}

		// phseaindex: word count, then per word (sorted) its offset in phseawords and the offset
		// of its hit array in phseadata.
		Page phseaindex = new Page(), phseawords = new Page(), phseadata = new Page();
		// TreeMap iteration yields tokens in sorted order, each with an 8-byte record; TreeSet
		// made each hit array sorted and free of duplicates.
		phseaindex.putInt(postings.size());
		for (Map.Entry<String, Set<Integer>> p : postings.entrySet()) {
			phseaindex.putInt(phseawords.putString(p.getKey()));
			phseaindex.putInt(phseadata.putInts(new ArrayList<>(p.getValue())));
		}

		Files.createDirectories(out);
		// Files are written in name order; each Page is written whole.
		Map<String, Page> files = new TreeMap<>();
		files.put("index", index);
		files.put("conjindex", conjIndex);
		files.put("words", words);
		files.put("search", search);
		files.put("buckets", buckets);
		files.put("trans", trans);
		files.put("conj", conj);
		files.put("phindex", phindex);
		files.put("phcat", phcat);
		files.put("phdata", phdata);
		files.put("phseaindex", phseaindex);
		files.put("phseawords", phseawords);
		files.put("phseadata", phseadata);
		files.put("quizen", quiz[0]);
		files.put("quizxx", quiz[1]);
		for (Map.Entry<String, Page> f : files.entrySet())
			Files.write(out.resolve(f.getKey()), f.getValue().toByteArray());
		System.out.println(entries.size() + " words, " + verbs.size() + " verbs, " + categories.size()
				+ " phrasebook categories, " + files.size() + " files written to " + out);
	}

	/**
	 * Count written twice, then an 8-byte pair per entry; every entry passed must be in
	 * searchOffsets, or unboxing a missing offset fails.
	 */
	static Page masterIndex(List<Entry> list, Map<Entry, Integer> searchOffsets) throws IOException {
		Page page = new Page();
		page.putInt(list.size());
		page.putInt(list.size());
		for (Entry e : list) {
			page.putInt(e.wordOffset);
			page.putInt(searchOffsets.get(e));
		}
		return page;
	}

	/**
	 * Pre-order walk: each prefix comes before its own extensions, which keeps the list ascending
	 * for the bucket scan.
	 */
	static void addBoundaries(List<String> boundaries, String prefix, int depth) {
		if (depth == 0)
			return;
		for (char c : ORDER.toCharArray()) {
			boundaries.add(prefix + c);
			addBoundaries(boundaries, prefix + c, depth - 1);
		}
	}

	/** As Database.pickRandomWordForQuiz picks them. */
	static Set<String> quizAnswers(Entry e) {
		Set<String> answers = new HashSet<>();
		for (String meaning : e.meanings) {
			// Only a meaning's first line counts, so appended Ex/Def lines never become answers;
			// "-> " meanings are skipped.
			String first = meaning.split("\n")[0];
			if (first.startsWith("-> "))
				continue;
			int colon = first.indexOf(": ");
			// Text after the first ": " is split on ";", bracketed parts removed; "verb: to run
			// [fast]; sprint" keeps only "sprint", since "to run" has a space.
			for (String item : first.substring(colon < 0 ? 0 : colon + 2).split(";")) {
				String text = item.replaceAll("\\[[^\\]]*\\]", "").trim();
				if (!text.isEmpty() && !text.contains(" ") && text.equals(text.toLowerCase()))
					answers.add(text);
			}
		}
		return answers;
	}
}
