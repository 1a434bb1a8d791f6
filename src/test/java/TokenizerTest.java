/*
 * Checks Tokenizer through its main output and through hasNext, next and count. main's output is
 * captured by swapping System.out, restored in finally even if main throws. The split cases show
 * empty fields kept, a trailing one included, multi-character delimiters, and no tokens at all for
 * an empty delimiter.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TokenizerTest {

	@Test
	public void mainPrintsTheCountAndTheTokensOfItsSample() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			Tokenizer.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertEquals(Arrays.asList("Count : 5", "0123", "5", "78", "", "1"),
				Arrays.asList(out.toString().split("\\r?\\n", -1)).subList(0, 6));
	}

	@Test
	public void splitKeepsEmptyFieldsAndTheTrailingOneAndNeedsADelimiter() {
		assertEquals(Arrays.asList("-1", "", "3"), tokens("-1,,3", ","));
		assertEquals(Arrays.asList("1", "2", ""), tokens("1,2,", ","));
		assertEquals(Arrays.asList("", "a"), tokens(",a", ","));
		assertEquals(Arrays.asList("a", "b,c"), tokens("a::b,c", "::"));
		assertEquals(Arrays.asList("abc"), tokens("abc", ","));
		assertEquals(Arrays.asList(), tokens("1,2", ""));
	}

	private static List<String> tokens(String s, String delimiter) {
		Tokenizer tk = new Tokenizer(s, delimiter);
		List<String> list = new ArrayList<>();
		while (tk.hasNext())
			list.add(tk.next());
		// count must agree with the number of tokens iteration returned.
		assertEquals(list.size(), tk.count());
		return list;
	}
}
