/*
 * Turns a plain-text schema into generated Java and SQL. read parses the file into one Element per
 * table, and main maps each table by its lower-first name. Then every table precalculates against
 * that full map and writes three things: its own bean file, its methods inside one shared access
 * class, and its CREATE TABLE into one SQL file. The static base is set from the first argument
 * before anything is written, and it decides for the whole run which column types and column
 * prefixes are used.
 */
package se.ralbevia.memory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The chosen database, and the program's start: reads a schema and writes for it the beans, the
 * access class and the SQL that creates the tables.
 */
public class Origin {
	/**
	 * Indexed by the position of the type word in TYPES, which read passes to Attribute: "double"
	 * is 7 and gives DOUBLE here and FLOAT in ORACLE, so both arrays and TYPES must keep the same
	 * order.
	 */
	private static final String[] MYSQL = { "VARCHAR(255)", "BIGINT", "INT", "SMALLINT",
		"TINYINT", "BOOLEAN", "BLOB", "DOUBLE" };
	private static final String[] ORACLE = { "VARCHAR2(255)", "NUMBER(19)", "NUMBER(10)", "NUMBER(5)",
		"NUMBER(3)", "NUMBER(1)", "BLOB", "FLOAT" };
	private static final String TYPES = "text long integer short byte boolean data double";

	/**
	 * Starts as mysql and is overwritten only by main, so writers called without main generate for
	 * whatever base was last set.
	 */
	private static String base = "mysql";

	public static boolean base(String name) {
		return base.equals(name);
	}

	/**
	 * The column type for one of Attribute's codes, TEXT to DOUBLE.
	 */
	public static String getDataType(int data_type) {
		// Any code outside 0 to 7, such as -1, throws ArrayIndexOutOfBoundsException from either
		// array.
		if(base("oracle")) {
			return ORACLE[data_type];
		}
		return MYSQL[data_type];
	}

	public static void main(String[] args) throws IOException {
		// Exits with status 1 before touching any file when the argument count is wrong or the
		// base is neither of the two.
		if(args.length != 3 || !(args[0].equals("mysql") || args[0].equals("oracle"))) {
			System.err.println("Usage: java se.ralbevia.memory.Origin <mysql|oracle> <schema file> <output folder>");
			System.exit(1);
		}
		base = args[0];
		File schema = new File(args[1]);
		File folder = new File(args[2]);
		folder.mkdirs();
		
		// Every table goes into the map before any precalculate runs, so a table can look up one
		// declared later in the schema; the key is the lower-first name.
		Vector elements = read(schema);
		HashMap database = new HashMap();
		Enumeration enumeration = elements.elements();
		while(enumeration.hasMoreElements()) {
			Root root = (Root) enumeration.nextElement();
			database.put(root.name, root);
		}
		
		String file = schema.getName();
		// Only the last extension is cut, and a name whose only dot is its first character is kept
		// whole: shop.txt gives Shop.java and shop.sql.
		if(file.lastIndexOf('.') > 0) {
			file = file.substring(0, file.lastIndexOf('.'));
		}
		PrintStream access = new PrintStream(new FileOutputStream(new File(folder, Root.toName(file) + ".java")));
		PrintStream tables = new PrintStream(new FileOutputStream(new File(folder, file + ".sql")));
		access.println("import java.sql.*;");
		access.println("import java.util.*;");
		access.println("");
		access.println("import se.ralbevia.util.*;");
		access.println("");
		// The class opened here stays open while every table appends its access methods into it,
		// and is closed only after the loop.
		access.println(new StringBuffer().append("public class ").append(Root.toName(file)).append(" {").toString());
		
		enumeration = elements.elements();
		while(enumeration.hasMoreElements()) {
			Root root = (Root) enumeration.nextElement();
			// Runs before this table's writers, so anything it works out from the map is in place
			// for them.
			root.precalculate(database);
			// A table named item writes ItemBean.java.
			PrintStream bean = new PrintStream(new FileOutputStream(new File(folder, root.java + "Bean.java")));
			root.writeBean(bean);
			bean.close();
			root.writeAccess(access);
			root.writeTable(tables);
		}
		access.println("}");
		access.close();
		tables.close();
	}

	/**
	 * A table's name starts at the first column; each indented line below it is an attribute:
	 * name, type word, then "key", "unique" or a version number, and after '#' a comment.
	 */
	static Vector read(File schema) throws IOException {
		// A word's index in this list is the type code passed to Attribute; a missing or unknown
		// word gives -1.
		Vector types = new Vector();
		StringTokenizer token = new StringTokenizer(TYPES);
		while(token.hasMoreTokens()) {
			types.addElement(token.nextToken());
		}
		
		Vector elements = new Vector();
		Element element = null;
		BufferedReader in = new BufferedReader(new FileReader(schema));
		String line;
		while((line = in.readLine()) != null) {
			// Only a '#' in the first column makes the whole line a comment; an indented '#'
			// starts an attribute's comment instead.
			if(line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			if(!Character.isWhitespace(line.charAt(0))) {
				// Tables are numbered from 1 in schema order, and the trimmed line is the table
				// name.
				element = new Element(elements.size() + 1, line.trim());
				elements.addElement(element);
				continue;
			}
			
			String comment = null;
			// Everything after the first '#' is the comment, and only the text before it is
			// tokenized.
			if(line.indexOf('#') >= 0) {
				comment = line.substring(line.indexOf('#') + 1).trim();
				line = line.substring(0, line.indexOf('#'));
			}
			token = new StringTokenizer(line);
			String name = token.nextToken();
			Attribute attribute = new Attribute(name, types.indexOf(token.hasMoreTokens() ? token.nextToken() : ""));
			// An attribute with an unknown type word is dropped with its flags and comment;
			// OriginTest expects a warning and no field for it.
			if(attribute.getType() == null) {
				continue;
			}
			while(token.hasMoreTokens()) {
				String word = token.nextToken();
				if(word.equals("key")) {
					attribute.setKey(true);
				} else
				if(word.equals("unique")) {
					attribute.setUnique(true);
				} else
				if(Character.isDigit(word.charAt(0))) {
					attribute.setVersion(Integer.parseInt(word));
				}
			}
			attribute.setComment(comment);
			element.add(attribute);
		}
		in.close();
		return elements;
	}
}
