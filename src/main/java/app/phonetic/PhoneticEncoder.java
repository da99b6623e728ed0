/*
 * Encodes a word into a phonetic code, mostly of digits. The input is upper-cased and normalized,
 * then read front to back through ReverseCharBuffer, used as a stack with one character of
 * lookahead. Each letter maps to a code chosen from the letter itself, the previous input letter
 * and the next one. Codes collect in a ForwardCharBuffer, and repeated codes are dropped.
 */
package app.phonetic;

import java.util.Locale;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.StringEncoder;

public class PhoneticEncoder implements StringEncoder {
	
	/**
	 * Pairs of {from, to} characters that normalize applies to characters above 'Z'; the first
	 * matching pair wins.
	 */
	public static final char REPLACEMENTS[][] = {
	};
	
	public abstract class CharBuffer {
		public final char[] data;

		/**
		 * Count of live characters. In the forward buffer it is the next write index; in the
		 * reverse buffer the live characters sit at the end of data.
		 */
		public int position = 0;
		public CharBuffer(char[] data) {
			this.data = data;
			this.position = data.length;
		}

		public CharBuffer(int length) {
			this.data = new char[length];
			this.position = 0;
		}

		public int getPosition() {
			return this.position;
		}
		
		public abstract char[] copyChars(int start, int length);

		@Override
		public String toString() {
			return new String(this.copyChars(0, this.position));
		}
	}

	public class ForwardCharBuffer extends CharBuffer {
		public ForwardCharBuffer(int size) {
			super(size);
		}

		@Override
		public char[] copyChars(int start, int length) {
			char[] copy = new char[length];
			System.arraycopy(this.data, start, copy, 0, length);
			return copy;
		}

		public void append(char ch) {
			this.data[this.position] = ch;
			this.position++;
		}
	}
	
	public class ReverseCharBuffer extends CharBuffer {

		public ReverseCharBuffer(char[] data) {
			super(data);
		}

		@Override
		public char[] copyChars(int start, int length) {
			char[] copy = new char[length];
			// Live characters occupy the last position slots of data, so start is offset from
			// data.length - position.
			System.arraycopy(this.data, this.data.length - this.position + start, copy, 0, length);
			return copy;
		}

		/**
		 * Moves the front one slot left and writes there, so the pushed character is the next one
		 * popped. It can only refill a slot freed by an earlier pop.
		 */
		public void push(char ch) {
			this.position++;
			this.data[this.startIndex()] = ch;
		}

		public char peek() {
			return this.data[this.startIndex()];
		}

		public int startIndex() {
			return this.data.length - this.position;
		}

		public char pop() {
			final char ch = this.peek();
			this.position--;
			return ch;
		}
	}

	public static boolean contains(char[] chars, char chr) {
		for (final char element : chars) {
			if (element == chr) {
				return true;
			}
		}

		return false;
	}

	public PhoneticEncoder() {
	}

	@Override
	public String encode(String pString) {
		return this.encodeString(pString);
	}

	@Override
	public Object encode(Object pObject) throws EncoderException {
		if (!(pObject instanceof String)) {
			throw new EncoderException("This method's parameter was expected to be of the type " +
					String.class.getName() + ". But actually it was of the type " +
					pObject.getClass().getName() + ".");
		} else {
			return encode((String)pObject);
		}
	}
	
	public String encodeString(String pString) {
		if (pString == null) {
			return null;
		}
		
		final String string = this.normalize(pString);
		// Each loop pass appends at most one character, and only the X rule adds an extra pass.
		// That gives at most two output characters per input letter.
		final ForwardCharBuffer output = new ForwardCharBuffer(string.length() * 2);
		// '-' marks a missing neighbour, and a lastOutput of '/' means nothing has been coded yet,
		// which the start-of-word rules test.
		char last = '-';
		char lastOutput = '/';
		char next = '-';
		final ReverseCharBuffer input = new ReverseCharBuffer(string.toCharArray());
		int reverseIndex = input.getPosition();
		while (reverseIndex > 0) {
			final char ch = input.pop();
			reverseIndex = input.getPosition();
			if (reverseIndex > 0) {
				next = input.peek();
			} else {
				next = '-';
			}

			char cr = '-';
			// start test A
			if (PhoneticEncoder.contains(new char[] {}, ch)) {
				cr = '0';
			} else if (ch == 'H') {
				// A leading H or non-letter is dropped with continue, leaving last and lastOutput
				// untouched. Later ones set cr to '-', which is never written but still resets
				// lastOutput, so "NHN" gives "66" rather than "6".
				if (lastOutput == '/') {
					continue;
				}
				cr = '-'; // skip
			} else if ((ch < 'A') || (ch > 'Z')) {
				// characters outside A-Z are skipped
				if (lastOutput == '/') {
					continue;
				} else {
					cr = '-'; // skip
				}
			} else
			// end test A
			// start test B
			if (((ch == 'B')) || (((ch == 'P')) && (next != 'H'))) {
				cr = '1';
			} else
			// end test B
			// start test C
			if (((ch == 'D') || (ch == 'T')) && !(PhoneticEncoder.contains(new char[] {}, next))) {
				cr = '2';
			} else if (PhoneticEncoder.contains(new char[] {}, ch)) {
				// start test D
				cr = '3';
			}
			// end test D
			// start test E
			else if (PhoneticEncoder.contains(new char[] {}, ch)) {
				cr = '4';
			} else
			// end test E
			// start test F
			if ((((ch == 'M') || (ch == 'N')))) {
				cr = '6';
			} else
			// end test F
			// start test G
			if ((ch == 'R')) {
				cr = '7';
			} else
			// end test G
			// start test H
			if ((ch == 'L')) {
				cr = '5';
			} else
			// end test H
			// start test I
			if ((ch == 'X') && !(PhoneticEncoder.contains(new char[] {}, last))) {
				// When this branch is taken, X yields '4' now and pushes an 'S' into the slot X
				// vacated, to be read on the next pass. reverseIndex is raised so the loop runs
				// for it.
				input.push('S');
				reverseIndex++;
				cr = '4';
			} else
			// end test I
			// start test J
			if (((ch == 'S')) || ((ch == 'Z'))) {
				cr = '8';
			} else
			// end test J
			// start test L
			if (ch == 'C') {
				if (lastOutput == '/') {
					if (PhoneticEncoder.contains(new char[] {}, next)) {
						cr = '4';
					} else {
						cr = '8';
					}
				} else if (!PhoneticEncoder.contains(new char[] {}, last) &&
						PhoneticEncoder.contains(new char[] {}, next)) {
					cr = '4';
				} else {
					cr = '8';
				}
			} else
			// end test L
			// start test M
			if (PhoneticEncoder.contains(new char[] {}, ch)) {
				cr = '8';
			} else
			// end test M
			// start test N
			if (!PhoneticEncoder.contains(new char[] {}, ch)) {
				cr = ch;
			}
			// end test N
			
			if (((cr != '-')) &&
					(((lastOutput != cr)) &&
					(((cr != '0')) || ((lastOutput == '/'))) ||
					((cr < '0')) || ((cr > '8')))) {
				// Appended when cr is not '-' and either differs from the previous code (with '0'
				// only at the start) or lies outside '0'..'8'. For example, "MM" gives '6' and
				// then a repeated '6' that is dropped.
				output.append(cr);
			}
			last = ch;
			lastOutput = cr;
		}

		return output.toString();
	}
	
	public boolean isEncodeEqual(String pFirstString, String pSecondString) {
		return this.encodeString(pFirstString).equals(this.encodeString(pSecondString));
	}

	public final String normalize(String pString) {
		// Upper-casing in the German locale can lengthen the text, since ß becomes SS, so
		// encodeString sizes its buffers from this result.
		final char[] chars = pString.toUpperCase(Locale.GERMAN).toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] > 'Z') {
				for (final char[] element : PhoneticEncoder.REPLACEMENTS) {
					if (chars[i] == element[0]) {
						chars[i] = element[1];
						break;
					}
				}
			}
		}
		
		return new String(chars);
	}
}
