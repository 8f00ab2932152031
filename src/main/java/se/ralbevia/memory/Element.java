/*
 * Writes the source of a "<java>Bean" class for one table, with fields, accessors, equality and
 * JDBC select, insert, update and delete code. Each protected method prints one part of that class
 * to a PrintStream, using the attributes, keys and names inherited from Root. Two flags link the
 * parts: precalculate sets cache, which the select, insert and update writers read. writeInstance
 * sets nameable, which writeEquals reads. So precalculate and writeInstance must run before the
 * methods that read those flags. Per-column text comes from Attribute's writers and getSQLName.
 */
package se.ralbevia.memory;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class Element extends Root {
	public Element(int id, String name) {
		super(id, name);
	}

	/**
	 * Imports written at the top of the generated bean source.
	 */
	protected void writeImport(PrintStream out) {
		out.println("import java.text.SimpleDateFormat;");		
		out.println("import java.util.Date;");
		out.println("import java.sql.*;");	
		out.println("import java.io.*;");	
		out.println("");
		out.println("import se.ralbevia.util.*;");
	}	
	
	/**
	 * The bean implements Stream only when the table has no "date" attribute, and it implements
	 * Name when a "name" attribute exists.
	 */
	protected void writeInstance(PrintStream out) {
		if(findAttribute("date") == null) {
			out.print(new StringBuffer()
				.append("public class ").append(java).append("Bean implements Key, Stream").toString());
		} else {
			out.print(new StringBuffer()
				.append("public class ").append(java).append("Bean implements Key").toString());
		}
		
		if(find("name")) {
			out.print(", Name");
			// Set here and read later by writeEquals, so this method must run first.
			nameable = true;
		}
		
		out.println(" {");
		writeInstances(out);
		out.println("");
		out.println(new StringBuffer()
			.append("    public ").append(java).append("Bean() { }").toString());
		out.println("");
	}
	
	/**
	 * Enables Filter caching in the generated code when the "id" attribute has type short.
	 */
	protected void precalculate(HashMap database) {
		Enumeration enumeration = attributes.elements();
		while(enumeration.hasMoreElements()) {
			Attribute attribute = (Attribute) enumeration.nextElement();
			
			if(attribute.getName().equals("id")) {
				if(attribute.getType().equals("short")) {
					cache = true;
				}
			}
		}
	}
	
	/**
	 * Writes the static helpers fill, find, set and sort first, then select, <name>Where and
	 * <name>From, which call them.
	 */
	protected void writeSelect(PrintStream out) {
		// Get primitive
		
		out.println(new StringBuffer()
			.append("    private static void fill(").append(java).append("Bean bean, ResultSet result) throws SQLException {").toString());
        		
		writeStatementGets(out);
		out.println("    }");
		out.println("");
		
		// Arguments
		
		out.println(new StringBuffer()
			.append("    private static void find(PreparedStatement stmt, ")
			.append(java).append("Bean bean, int count, boolean select) throws SQLException {").toString());
		
		writeStatementSelectSets(out);
		out.println("    }");
		out.println("");
		
		// Arguments
		
		out.println(new StringBuffer()
			.append("    private static void set(PreparedStatement stmt, ")
			.append(java).append("Bean bean) throws SQLException {").toString());
		
		writeStatementSets(out, "    ", true);
		out.println("    }");
		out.println("");
		
		// Sort
		
		out.println(new StringBuffer()
			.append("    private static String sort(")
			.append(java).append("Bean bean) throws SQLException {").toString());
		
		// sort builds a WHERE clause from every field whose bean value is not at its default,
		// joined with " AND ", one "column = ?" term per field.
		out.println("        StringBuffer where = new StringBuffer();");
		
		Attribute attribute = null;
		Enumeration enumeration = fields().elements();
		while(enumeration.hasMoreElements()) {
			attribute = (Attribute) enumeration.nextElement();
			
			String name = attribute.getJavaName();
			
			// An attribute named "date" is kept out of the pointer branch. A long "date" also
			// fails every later type test, so it is never part of the WHERE clause.
			if(!attribute.getName().equals("date") && attribute.isPointer()) {
				out.println(new StringBuffer()
					.append("        if(bean.get").append(name).append("() != 0) {").toString());
				out.println("            if(where.length() > 0) {");
				out.println("                where.append(\" AND \");");
				out.println("            }");
				out.println(new StringBuffer()
					.append("            where.append(\"").append(attribute.getSQLName())
					.append(" = ?\");").toString());
				out.println("        }");
			
			} else
			if(attribute.getType().equals("String")) {
				out.println(new StringBuffer()
					.append("        if(bean.get").append(name).append("().length() > 0) {").toString());
				out.println("            if(where.length() > 0) {");
				out.println("                where.append(\" AND \");");
				out.println("            }");
				out.println(new StringBuffer()
					.append("            where.append(\"").append(attribute.getSQLName())
					.append(" = ?\");").toString());
				out.println("        }");
			} else
			if(attribute.getType().equals("double")) {
				// Doubles only take part when greater than 0, so zero and negative values cannot
				// be searched on.
				out.println(new StringBuffer()
					.append("        if(bean.get").append(name).append("() > 0) {").toString());
				out.println("            if(where.length() > 0) {");
				out.println("                where.append(\" AND \");");
				out.println("            }");
				out.println(new StringBuffer()
					.append("            where.append(\"").append(attribute.getSQLName())
					.append(" = ?\");").toString());
				out.println("        }");
			} else
			if(attribute.getType().equals("boolean")) {
				// Booleans only take part when true, so a search on false is not possible.
				out.println(new StringBuffer()
					.append("        if(bean.get").append(name).append("()) {").toString());
				out.println("            if(where.length() > 0) {");
				out.println("                where.append(\" AND \");");
				out.println("            }");
				out.println(new StringBuffer()
					.append("            where.append(\"").append(attribute.getSQLName())
					.append(" = ?\");").toString());
				out.println("        }");
			} else
			if(attribute.getType().equals("byte[]")) {
				out.println(new StringBuffer()
					.append("        if(bean.get").append(name).append("() != null && bean.get")
					.append(name).append("().length > 0) {").toString());
				out.println("            if(where.length() > 0) {");
				out.println("                where.append(\" AND \");");
				out.println("            }");
				out.println(new StringBuffer()
					.append("            where.append(\"").append(attribute.getSQLName())
					.append(" = ?\");").toString());
				out.println("        }");
			}
		}
		
		// A bean with every field at its default has nothing to match on, so the generated code
		// throws.
		out.println("        if(where.length() == 0) {");
		out.println("            throw new SQLException(\"Data mining point missing in \" + bean);");
		out.println("        }");
		out.println("        return where.toString();");
		out.println("    }");
		out.println("");
		
		// Select
		
		out.println(new StringBuffer()
			.append("    boolean select(").append(java).append("Bean bean, Connection conn) throws SQLException {").toString());
		
		// On a cache hit the bean is copied from Filter without a query, and an auto-commit
		// connection is closed before returning.
		if(cache) {
			out.println(new StringBuffer()
				.append("        ").append(java).append("Bean cache = (")
				.append(java).append("Bean) Filter.get(bean);").toString());
			out.println("        if(cache != null) {");
			
			out.println("            bean.copy(cache);");
			out.println("            if(conn.getAutoCommit()) {");
			out.println("                conn.close();");
			out.println("            }");
			out.println("            return true;");
			out.println("        }");
		}
		
		out.println("        PreparedStatement stmt = null;");
		out.println("        ResultSet result = null;");
		out.println("        boolean success = false;");
		out.println("        String sql = null;");
		out.println("        try {");
		out.print("            sql = \"SELECT ");
		writeSQLNames(out, ", ");
		out.println(new StringBuffer()
			.append(" FROM ").append(sql).append(" WHERE \" + sort(bean);").toString());
		// A scrollable result is needed for result.last(); when several rows match, the bean is
		// filled from the last one.
		out.println("            stmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);");
		// Binds the sort values starting at parameter index 1.
		out.println("            find(stmt, bean, 1, true);");
		out.println("            result = stmt.executeQuery();");
		out.println("            if(result.next()) {");
		out.println("                result.last();");
		out.println("                fill(bean, result);");
		
		if(cache) {
			out.println("                Filter.add(bean);");
		}
		
		out.println("                success = true;");
		out.println("            }");
		
		writeCatchFinally(out, true, true, true);
		out.println("        return success;");
		out.println("    }");
		out.println("");
		
		// Search
		
		out.println(new StringBuffer()
			.append("    LinkedList ").append(name).append("Where(String where, Connection conn) throws SQLException {").toString());
		out.println(new StringBuffer()
			.append("        return ").append(name).append("From(\"FROM ").append(sql)
			.append(" ").append(name.charAt(0)).append(" \" + where, conn);").toString());
		out.println("    }");
		out.println("");
		
		// Search From
		
		out.println(new StringBuffer()
			.append("    LinkedList ").append(name).append("From(String from, Connection conn) throws SQLException {").toString());
		
		out.println("        LinkedList list = new LinkedList();");
		out.println("        Statement stmt = null;");
		out.println("        ResultSet result = null;");
		out.println("        String sql = null;");
		out.println("        try {");
		out.print("            sql = \"SELECT ");
		// The selected column names carry the same one-letter alias, so the caller's from clause
		// must define it.
		writeSQLNames(out, new StringBuffer().append(name.charAt(0)).append(".").toString(), ", ");
		out.println(" \" + from;");
		out.println("            int sequence = 0;");
		out.println("            stmt = conn.createStatement();");
		out.println("            result = stmt.executeQuery(sql);");
		out.println("            while(result.next()) {");
		
		out.println(new StringBuffer()
			.append("                ").append(java).append("Bean bean = new ").append(java).append("Bean();").toString());
		out.println("                fill(bean, result);");
		
		out.println("                list.add(bean);");
		out.println("            }");
		writeCatchFinally(out, true);
		out.println("        return list;");
		out.println("    }");
		out.println("");
	}

	/**
	 * An insert method is written only when the first key is named "id".
	 */
	protected void writeInsert(PrintStream out) {
		// Insert
		
		Vector keys = getKeys();
		
		if(keys.size() > 0) {
			Attribute key = (Attribute) keys.elementAt(0);
			
			if(key.getName().equals("id")) {
				out.println(new StringBuffer()
					.append("    synchronized boolean insert(").append(java).append("Bean bean, Connection conn) throws SQLException {").toString());
			
				// With caching on, an existing matching row counts as a successful insert and nothing
				// new is written. The check runs with auto-commit off, so that select() leaves the
				// connection open for the insert.
				if(cache) {
					out.println("        boolean commit = conn.getAutoCommit();");
					out.println("        conn.setAutoCommit(false);");
					out.println("        boolean found = select(bean, conn);");
					out.println("        conn.setAutoCommit(commit);");
					out.println("        if(found) {");
					out.println("            if(commit) {");
					out.println("                conn.close();");
					out.println("            }");
					out.println("            return true;");
					out.println("        }");
				}
				out.println("        PreparedStatement stmt = null;");
				out.println("        ResultSet result = null;");
				out.println("        boolean success = false;");
				out.println("        String sql = null;");
				out.println("        try {");
			
				out.print(new StringBuffer().append("            sql = \"INSERT INTO ").append(sql).append(" (").toString());
				// The id column is left out of the insert, and the placeholders are numbered from
				// 1.
				writeSQLNamesSkipId(out, ", ");
				out.print(") VALUES (");
				writeQuestionMarks(out, 1);
				out.println(")\";");
			
				out.println("            stmt = conn.prepareStatement(sql);");
				out.println("            set(stmt, bean);");
				out.println("            stmt.executeUpdate();");
				// The insert only counts as successful if select then finds the row, which refills
				// the bean from the database.
				out.println("            success = select(bean, conn);");
				writeCatchFinally(out, true, true, true);
				out.println("        return success;");
				out.println("    }");
				out.println("");
			}
		}
	}

	/**
	 * update sets every column and matches the row by the first key, using the value of
	 * bean.key().
	 */
	protected void writeUpdate(PrintStream out) {
		// Update
		
		Vector keys = getKeys();
			
		if(keys.size() > 0) {
			out.println(new StringBuffer()
				.append("    synchronized void update(").append(java).append("Bean bean, Connection conn) throws SQLException {").toString());
			out.println("        PreparedStatement stmt = null;");
			out.println("        String sql = null;");
			out.println("        try {");
			out.print(new StringBuffer().append("            sql = \"UPDATE ").append(sql).append(" SET ").toString());
			
			// With columns a, b and c this prints "a = ?, b = ?, c", and the next line appends the
			// final " = ? WHERE ...".
			writeSQLNames(out, " = ?, ");
			
			Attribute key = (Attribute) keys.elementAt(0);
			// The key value is joined into the SQL text, not bound as a parameter.
			out.println(new StringBuffer().append(" = ? WHERE ").append(key.getSQLName()).append(" = \" + bean.key();").toString());
			out.println("            stmt = conn.prepareStatement(sql);");
			
			writeStatementSets(out);
			out.println("            stmt.executeUpdate();");
			
			// With caching on, the updated bean replaces the cached copy in Filter.
			if(cache) {
				out.println("            Filter.add(bean);");
			}
			
			writeCatchFinally(out, false, true, true);
			out.println("    }");
			out.println("");
		}
	}
	
	/**
	 * delete removes the row whose first-key column equals bean.key(), using a plain Statement.
	 */
	protected void writeDelete(PrintStream out) {
		// Delete
		
		Vector keys = getKeys();
		
		if(keys.size() > 0) {
			Attribute key = (Attribute) keys.elementAt(0);
			
			out.println(new StringBuffer()
				.append("    synchronized void delete(").append(java)
				.append("Bean bean, Connection conn) throws SQLException {").toString());
			out.println("        Statement stmt = null;");
			out.println("        String sql = null;");
			out.println("        try {");
			out.println(new StringBuffer().append("            sql = \"DELETE FROM ").append(sql)
				.append(" WHERE ").append(key.getSQLName()).append(" = \" + bean.key();").toString());
			out.println("            stmt = conn.createStatement();");
			out.println("            stmt.executeUpdate(sql);");
			writeCatchFinally(out, false, true, true);					
			out.println("    }");
			out.println("");
		}		
	}
	
	/**
	 * Each attribute writes its getter with no padding and in non-simple style.
	 */
	protected void writeGets(PrintStream out) {
		Enumeration enumeration = attributes.elements();
		while(enumeration.hasMoreElements()) {
			Attribute attribute = (Attribute) enumeration.nextElement();
			attribute.writeGet(out);
		}
	}
	
	/**
	 * Each attribute writes its setter with return type void and no padding.
	 */
	protected void writeSets(PrintStream out) {
		Enumeration enumeration = attributes.elements();
		while(enumeration.hasMoreElements()) {
			Attribute attribute = (Attribute) enumeration.nextElement();
			attribute.writeSet(out);
		}
	}
	
	/**
	 * copy(bean) gets its body from writeLoad with false; a name() accessor is added when a "name"
	 * attribute exists, for the Name interface.
	 */
	protected void writeStore(PrintStream out) {
		if(find("name")) {
			out.println("    public String name() {");
			out.println("        return name;");
			out.println("    }");
			out.println("");
		}
		
		out.println(new StringBuffer()
			.append("    public void copy(").append(java).append("Bean bean) {").toString());
		
		writeLoad(out, false);
		out.println("    }");
		out.println("");
	}

	/**
	 * Two beans are equal when their keys match, or, if the bean is nameable, when their names
	 * match. Objects that are not this bean type are never equal.
	 */
	protected void writeEquals(PrintStream out) {
		Vector keys = getKeys();
		
		if(keys.size() > 0) {
			Attribute key = (Attribute) keys.elementAt(0);

			out.println("    public boolean equals(Object object) {");

			out.println(new StringBuffer()
				.append("        if(object instanceof ").append(java).append("Bean) {").toString());
			// The other object's long key is cast down to this key's type before comparing.
			out.println(new StringBuffer()
				.append("            if(").append(key.getName()).append(" == (")
				.append(key.getType()).append(") ((Key) object).key()) {").toString());
			out.println("                return true;");
			out.println("            }");

			if(nameable){
				out.println("            if(name.equals(((Name) object).name())) {");
				out.println("                return true;");
				out.println("            }");
			}

			out.println("        }");
			out.println("        return false;");
			out.println("    }");
			out.println("");
		}
	}
}
