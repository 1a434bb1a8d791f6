import java.util.Vector;

public class Tokenizer
{
    public static void main(String args[])
    {
        Tokenizer tk = new Tokenizer("0123,5,78,,1", ",");
        System.out.println("Count : " + tk.count());

        for (; tk.hasNext(); System.out.println(tk.next()));
    }

    public Tokenizer(String s, String s1)
    {
        position = 0;
        tokens = split(s, s1);
    }

    public int count()
    {
        return tokens.size();
    }

    public String next()
    {
        // Throws once position passes count(), so check hasNext() first.
        return tokens.elementAt(position++).toString();
    }

    public boolean hasNext()
    {
        return position < count();
    }

    /**
     * Splits on the whole delimiter string and keeps empty fields. "78,,1" gives "78", "", "1",
     * and a trailing delimiter gives a final "". An empty delimiter gives no tokens at all.
     */
    private static Vector split(String s, String s1)
    {
        Vector vector = new Vector();
        int i = s1.length();
        int j = s.length();
        int k = 0;
        int l = 0;
        if(s1.length() == 0) {
			return vector;
		}
        do
        {
            if(l + i > j)
            {
                break;
            }
            if(s.substring(l, l + i).equals(s1))
            {
                vector.addElement(s.substring(k, l));
                l += i;
                k = l;
            } else
            {
                l++;
            }
        } while(true);
        vector.addElement(s.substring(k));
        return vector;
    }

    private Vector tokens;
    private int position;
}
