/*
 * Splits a string on a literal delimiter string into a Vector of substrings, then hands them out
 * in order through hasNext and next. Empty fields between adjacent delimiters are kept, the text
 * after the last delimiter is always added, and an empty delimiter gives no tokens at all.
 */
import java.util.Vector;

public class Tokenizer
{
    public static void main(String args[])
    {
        // Prints a count of 5, including one empty token between the two commas.
        Tokenizer tk = new Tokenizer("0123,5,78,,1", ",");
        System.out.println("Count : " + tk.count());

        for (; tk.hasNext(); System.out.println(tk.next()));
    }

    public Tokenizer(String text, String delimiter)
    {
        position = 0;
        tokens = split(text, delimiter);
    }

    public int count()
    {
        return tokens.size();
    }

    public String next()
    {
        // Advances the cursor; callers check hasNext first, since Vector.elementAt throws past the
        // end.
        return tokens.elementAt(position++).toString();
    }

    public boolean hasNext()
    {
        return position < count();
    }

    private static Vector split(String text, String delimiter)
    {
        Vector vector = new Vector();
        int delimiterLength = delimiter.length();
        int length = text.length();
        int start = 0;
        int index = 0;
        if(delimiter.length() == 0) {
			return vector;
		}
        do
        {
            // Stops once fewer characters remain than the delimiter holds.
            if(index + delimiterLength > length)
            {
                break;
            }
            if(text.substring(index, index + delimiterLength).equals(delimiter))
            {
                vector.addElement(text.substring(start, index));
                index += delimiterLength;
                start = index;
            } else
            {
                index++;
            }
        } while(true);
        // Empty text therefore yields one empty token.
        vector.addElement(text.substring(start));
        return vector;
    }

    private Vector tokens;
    private int position;
}
