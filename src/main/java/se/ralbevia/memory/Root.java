/*
 * Shared base of every table in the generator: it holds the table's attributes in schema order and
 * writes a bean file, access methods and a CREATE TABLE from them through abstract hooks that a
 * subclass fills in. fields() decides which attributes take part. The SELECT column list, the
 * placeholders, the statement binders and the result readers all walk fields() in the same order,
 * so JDBC indexes 1, 2 and so on line up with the columns. Origin's static base switches column
 * names to table-prefixed ones through prefix().
 */
package se.ralbevia.memory;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * A table: its attributes, and the pieces of generated code that all tables share.
 */
public abstract class Root {
	/**
	 * 1-based position of the table in the schema, given by Origin.read.
	 */
	protected int id;
	/**
	 * name is the schema name with its first letter lowered, java with it raised, and sql as
	 * written, so "item" gives item, Item and item.
	 */
	protected String name;
	protected String java;
	protected String sql;
	protected Vector attributes = new Vector();
	protected boolean cache;
	protected boolean nameable;

	public Root(int id, String name) {
		this.id = id;
		sql = name;
		this.name = toName(name, true);
		java = toName(name);
	}

	public static String toName(String name) {
		return toName(name, false);
	}

	public static String toName(String name, boolean lower) {
		// Changes only the first character; an empty name throws StringIndexOutOfBoundsException.
		String first = name.substring(0, 1);
		return new StringBuffer()
			.append(lower ? first.toLowerCase() : first.toUpperCase())
			.append(name.substring(1)).toString();
	}

	public String prefix() {
		// Under Oracle the lower-first table name plus an underscore is returned, which matches
		// item_id in OriginTest.
		if(Origin.base("oracle")) {
			return new StringBuffer().append(name).append("_").toString();
		}
		return "";
	}

	public void add(Attribute attribute) {
		// The parent is set before the attribute is stored, so from then on the attribute can
		// reach its table.
		attribute.setParent(this);
		attributes.addElement(attribute);
	}

	public boolean find(String name) {
		return findAttribute(name) != null;
	}

	/**
	 * Linear search by exact name: with duplicate names the first one wins, and a miss gives null.
	 */
	public Attribute findAttribute(String name) {
		Enumeration enumeration = attributes.elements();
		while(enumeration.hasMoreElements()) {
			Attribute attribute = (Attribute) enumeration.nextElement();
			if(attribute.getName().equals(name)) {
				return attribute;
			}
		}
		return null;
	}

	/**
	 * Keys in schema order; writeTable uses only the first.
	 */
	public Vector getKeys() {
		Vector keys = new Vector();
		Enumeration enumeration = attributes.elements();
		while(enumeration.hasMoreElements()) {
			Attribute attribute = (Attribute) enumeration.nextElement();
			if(attribute.isKey()) {
				keys.addElement(attribute);
			}
		}
		return keys;
	}

	/**
	 * The order is the layout of the generated file: writeInstance opens the class, so the closing
	 * brace printed last belongs to it.
	 */
	public void writeBean(PrintStream out) {
		writeImport(out);
		out.println("");
		writeInstance(out);
		writeGets(out);
		writeSets(out);
		writeStore(out);
		writeEquals(out);
		out.println("}");
	}

	/**
	 * Appends into the single access class that Origin opened; no class header or brace is written
	 * here.
	 */
	public void writeAccess(PrintStream out) {
		writeSelect(out);
		writeInsert(out);
		writeUpdate(out);
		writeDelete(out);
	}

	public void writeTable(PrintStream out) {
		out.println(new StringBuffer().append("CREATE TABLE ").append(sql).append(" (").toString());
		Enumeration enumeration = attributes.elements();
		while(enumeration.hasMoreElements()) {
			((Attribute) enumeration.nextElement()).writeSQL(out);
			// Attribute.writeSQL ends without a newline, so the separating comma and line break
			// come from here, and the last column gets none until a primary key follows.
			if(enumeration.hasMoreElements()) {
				out.println(",");
			}
		}
		Vector keys = getKeys();
		// Only the first key becomes the primary key, even when several attributes are marked key;
		// a table without keys gets no PRIMARY KEY line.
		if(keys.size() > 0) {
			out.println(",");
			out.print(new StringBuffer().append("\tPRIMARY KEY (")
				.append(((Attribute) keys.elementAt(0)).getSQLName()).append(")").toString());
		}
		out.println("");
		out.println(");");
		out.println("");
	}

	/**
	 * Every attribute that has a field, in order; a short "version" has none.
	 */
	protected Vector fields() {
		Vector fields = new Vector();
		Enumeration enumeration = attributes.elements();
		while(enumeration.hasMoreElements()) {
			Attribute attribute = (Attribute) enumeration.nextElement();
			// A version whose type is not short stays a field; a short version is left out of
			// beans, SELECT lists, placeholders and bindings alike.
			if(!attribute.getName().equals("version") || !attribute.getType().equals("short")) {
				fields.addElement(attribute);
			}
		}
		return fields;
	}

	/**
	 * The JDBC getter and setter suffix of an attribute's type: "long" gives getLong and setLong.
	 */
	protected static String method(Attribute attribute) {
		// JDBC names the byte array methods getBytes and setBytes; every other type name is
		// capitalized, so String gives getString and boolean gives getBoolean.
		if(attribute.getType().equals("byte[]")) {
			return "Bytes";
		}
		return toName(attribute.getType());
	}

	protected void writeInstances(PrintStream out) {
		Enumeration enumeration = attributes.elements();
		while(enumeration.hasMoreElements()) {
			((Attribute) enumeration.nextElement()).writeInstance(out);
		}
	}

	protected void writeLoad(PrintStream out, boolean simple) {
		Enumeration enumeration = fields().elements();
		while(enumeration.hasMoreElements()) {
			Attribute attribute = (Attribute) enumeration.nextElement();
			// With simple the line reads "name = bean.name();", otherwise it goes through the
			// getter: "name = bean.getName();".
			out.println(new StringBuffer().append("        ").append(attribute.getName())
				.append(" = bean.").append(simple ? attribute.getName() : "get" + attribute.getJavaName())
				.append("();").toString());
		}
	}

	protected void writeQuestionMarks(PrintStream out, int less) {
		// Writes one placeholder per field minus less, so six fields with less 1 give "?, ?, ?, ?,
		// ?"; nothing is written when less reaches the field count.
		for(int i = 0; i < fields().size() - less; i++) {
			out.print(i > 0 ? ", ?" : "?");
		}
	}

	protected void writeSQLNames(PrintStream out, String separator) {
		writeSQLNames(out, "", separator);
	}

	protected void writeSQLNames(PrintStream out, String prefix, String separator) {
		Enumeration enumeration = fields().elements();
		while(enumeration.hasMoreElements()) {
			// The prefix goes before each name, so "i." gives "i.item_id, i.item_name" under
			// Oracle.
			out.print(new StringBuffer().append(prefix)
				.append(((Attribute) enumeration.nextElement()).getSQLName()).toString());
			if(enumeration.hasMoreElements()) {
				out.print(separator);
			}
		}
	}

	protected void writeSQLNamesSkipId(PrintStream out, String separator) {
		Enumeration enumeration = fields().elements();
		String between = "";
		while(enumeration.hasMoreElements()) {
			Attribute attribute = (Attribute) enumeration.nextElement();
			// between stays empty until the first name is written, so no separator leads even when
			// id comes first: category's id and name give just its name column.
			if(!attribute.getName().equals("id")) {
				out.print(new StringBuffer().append(between).append(attribute.getSQLName()).toString());
				between = separator;
			}
		}
	}

	protected void writeStatementGets(PrintStream out) {
		Enumeration enumeration = fields().elements();
		// i starts at 1 for JDBC and follows fields() order, which must match the SELECT list
		// written by writeSQLNames.
		for(int i = 1; enumeration.hasMoreElements(); i++) {
			Attribute attribute = (Attribute) enumeration.nextElement();
			out.println(new StringBuffer().append("        bean.set").append(attribute.getJavaName())
				.append("(result.get").append(method(attribute)).append("(").append(i).append("));").toString());
		}
	}

	/**
	 * Binds one value for each clause that sort() writes, under the same conditions.
	 */
	protected void writeStatementSelectSets(PrintStream out) {
		Enumeration enumeration = fields().elements();
		while(enumeration.hasMoreElements()) {
			Attribute attribute = (Attribute) enumeration.nextElement();
			String get = new StringBuffer().append("bean.get").append(attribute.getJavaName()).append("()").toString();
			String type = attribute.getType();
			String test = null;
			// An attribute named date skips the pointer test and falls to the type tests, so a
			// date whose type matches none of them is never bound; any other type outside these
			// branches binds nothing either.
			if(!attribute.getName().equals("date") && attribute.isPointer()) {
				test = get + " != 0";
			} else
			if(type.equals("String")) {
				test = get + ".length() > 0";
			} else
			if(type.equals("double")) {
				test = get + " > 0";
			} else
			if(type.equals("boolean")) {
				test = get;
			} else
			if(type.equals("byte[]")) {
				test = get + " != null && " + get + ".length > 0";
			}
			if(test != null) {
				// The generated code needs a count variable declared before it; count advances
				// only for bound values, so placeholders stay numbered without gaps.
				out.println(new StringBuffer().append("        if(").append(test).append(") {").toString());
				out.println(new StringBuffer().append("            stmt.set").append(method(attribute))
					.append("(count++, ").append(get).append(");").toString());
				out.println("        }");
			}
		}
	}

	protected void writeStatementSets(PrintStream out) {
		writeStatementSets(out, "        ", false);
	}

	protected void writeStatementSets(PrintStream out, String padding, boolean skipId) {
		Enumeration enumeration = fields().elements();
		int index = 1;
		while(enumeration.hasMoreElements()) {
			Attribute attribute = (Attribute) enumeration.nextElement();
			// index advances only for a written binding, so with skipId the numbers follow
			// writeSQLNamesSkipId's order without a gap where id was.
			if(!skipId || !attribute.getName().equals("id")) {
				// Each line is indented by padding plus four spaces, so the default gives twelve.
				out.println(new StringBuffer().append(padding).append("    stmt.set").append(method(attribute))
					.append("(").append(index++).append(", bean.get").append(attribute.getJavaName())
					.append("());").toString());
			}
		}
	}

	protected void writeCatchFinally(PrintStream out, boolean result) {
		writeCatchFinally(out, result, true, false);
	}

	/**
	 * The generated block uses the names sql, result, stmt and conn, which the generated method
	 * must declare; the rethrow keeps the message and SQL state and appends the failing SQL.
	 */
	protected void writeCatchFinally(PrintStream out, boolean result, boolean statement, boolean connection) {
		out.println("        } catch(SQLException e) {");
		out.println("            throw new SQLException(e.getMessage() + \": \" + sql, e.getSQLState(), e);");
		out.println("        } finally {");
		if(result) {
			out.println("            if(result != null) {");
			out.println("                result.close();");
			out.println("            }");
		}
		if(statement) {
			out.println("            if(stmt != null) {");
			out.println("                stmt.close();");
			out.println("            }");
		}
		if(connection) {
			// A connection with auto-commit off is left open, so the caller can still commit or
			// roll back.
			out.println("            if(!conn.isClosed() && conn.getAutoCommit()) {");
			out.println("                conn.close();");
			out.println("            }");
		}
		out.println("        }");
	}

	protected abstract void writeImport(PrintStream out);

	protected abstract void writeInstance(PrintStream out);

	/**
	 * Origin calls this with every table by name before any writing; this default does nothing.
	 */
	protected void precalculate(HashMap database) {
	}

	protected abstract void writeSelect(PrintStream out);

	protected abstract void writeInsert(PrintStream out);

	protected abstract void writeUpdate(PrintStream out);

	protected abstract void writeDelete(PrintStream out);

	protected abstract void writeGets(PrintStream out);

	protected abstract void writeSets(PrintStream out);

	protected abstract void writeStore(PrintStream out);

	protected abstract void writeEquals(PrintStream out);
}
