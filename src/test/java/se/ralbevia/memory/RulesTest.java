/*
 * Builds single Attribute and Element objects by hand, without a schema file, and checks the exact
 * text their writers print into a byte buffer.
 */
package se.ralbevia.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The rules of Attribute's and Element's generated code that the example does not reach.
 */
public class RulesTest {
	/**
	 * The instance, getter and setter text of one attribute, concatenated in that order.
	 */
	private String written(Attribute attribute) {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(text);
		attribute.writeInstance(out);
		attribute.writeGet(out);
		attribute.writeSet(out);
		return text.toString();
	}

	private String classLine(Element element) {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		element.writeInstance(new PrintStream(text));
		// Only the first line of writeInstance's output, which is the class declaration.
		return text.toString().substring(0, text.toString().indexOf('\n'));
	}

	@Test
	public void settersAndFields() {
		String text = written(new Attribute("title", Attribute.TEXT));
		// A text setter ignores null and trims what it stores.
		assertTrue(text.indexOf("        if(title != null) {\n            this.title = title.trim();\n") >= 0);
		
		text = written(new Attribute("owner", Attribute.INTEGER));
		// An integer attribute is set from a Key, narrowing its long key() to int.
		assertTrue(text.indexOf("    public void setOwner(Key owner) {\n        this.owner = (int) owner.key();\n") >= 0);
		
		Attribute protocol = new Attribute("protocol", Attribute.BYTE);
		protocol.setVersion(3);
		// A version number becomes the field's initial value.
		assertTrue(written(protocol).indexOf("    protected byte protocol = 3;") >= 0);
		
		Attribute comment = new Attribute("note", Attribute.TEXT);
		comment.setComment("First$$Second");
		// "$$" in a comment splits it into separate Javadoc lines.
		assertTrue(written(comment).indexOf("    /**\n     * First\n     * Second\n     */\n    public String getNote()") >= 0);
		
		// A short named version writes nothing at all, matching its absence from fields().
		assertEquals("", written(new Attribute("version", Attribute.SHORT)));
		
		ByteArrayOutputStream chained = new ByteArrayOutputStream();
		// Given a bean class name, the setter returns this so calls can be chained.
		new Attribute("owner", Attribute.INTEGER).writeSet(new PrintStream(chained), "", "OwnerBean", false);
		assertTrue(chained.toString().indexOf("(int) owner.key();\n        return this;\n    }") >= 0);
	}

	@Test
	public void keyOnlyForAnIntegralIdThatIsNoRelation() {
		Attribute id = new Attribute("id", Attribute.SHORT);
		id.setKey(true);
		assertTrue(written(id).indexOf("    public long key() {\n        return (long) id;") >= 0);
		// Marked as a relation, the same id no longer gets key().
		id.setRelation(true);
		assertFalse(written(id).indexOf("long key()") >= 0);
		
		Attribute text = new Attribute("id", Attribute.TEXT);
		text.setKey(true);
		// A text key gets no key() either, since key() returns a long.
		assertFalse(written(text).indexOf("long key()") >= 0);
	}

	@Test
	public void accessUsesOnlyWhatTheBeanHas() {
		Element element = new Element(1, "tag");
		Attribute code = new Attribute("code", Attribute.LONG);
		code.setKey(true);
		element.add(code);
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// A table whose only attribute is its key gets no insert code.
		element.writeInsert(new PrintStream(text));
		assertEquals("", text.toString());
		
		element.add(new Attribute("version", Attribute.SHORT));
		// The buffer is not reset, so this checks the select text together with the empty insert;
		// the short version must never be read from the bean.
		element.writeSelect(new PrintStream(text));
		assertFalse(text.toString().indexOf("getVersion") >= 0);
	}

	@Test
	public void classLineImplementsStreamWithoutDateAndNameWithName() {
		Element element = new Element(1, "log");
		element.add(new Attribute("id", Attribute.LONG));
		// Without a date attribute the bean implements Stream; adding name adds Name, and adding
		// date removes Stream.
		assertEquals("public class LogBean implements Key, Stream {", classLine(element));
		element.add(new Attribute("name", Attribute.TEXT));
		assertEquals("public class LogBean implements Key, Stream, Name {", classLine(element));
		element.add(new Attribute("date", Attribute.LONG));
		assertEquals("public class LogBean implements Key, Name {", classLine(element));
	}
}
