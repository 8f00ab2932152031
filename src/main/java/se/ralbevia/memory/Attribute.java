/*
 * Models one column of a generated table and writes the matching Java and SQL text for it. The
 * name given to setName yields three forms: a converted field name, a Java name used after
 * "get"/"set", and the raw name used for SQL columns. setDataType picks the Java type, the SQL
 * type from Origin and whether the value counts as a pointer. The write methods then print a field
 * declaration, getter, setter or column definition to a PrintStream, and they read those fields.
 * The parent Root must be set before getSQLName or writeSQL is called, since both read it.
 */
package se.ralbevia.memory;

import java.io.PrintStream;
import java.util.StringTokenizer;

public class Attribute {
	/**
	 * Type codes accepted by setDataType; the same code is passed to Origin.getDataType to get the
	 * column's SQL type text.
	 */
	public static final int TEXT = 0;
	public static final int LONG = 1; 
	public static final int INTEGER = 2;
	public static final int SHORT = 3;
	public static final int BYTE = 4;
	public static final int BOOLEAN = 5;
	public static final int DATA = 6;
	public static final int DOUBLE = 7;

	/**
	 * Converted name, used for the generated field, parameter and simple accessor identifiers.
	 */
	private String name;
	/**
	 * Owning table; getSQLName and writeSQL dereference it, so it must be set first.
	 */
	private Root parent;
	private boolean key;
	private boolean relation;
	/**
	 * True for the integral types (long, int, short, byte); it drives the Key setter overload, the
	 * key() getter, the != 0 test in Element's sort and MySQL AUTO_INCREMENT for an id key.
	 */
	private boolean pointer;
    /**
     * Only read by writeSQL, and only for Oracle output.
     */
    private boolean unique; 
	/**
	 * Initial value written for a byte field named "protocol".
	 */
	private int version;
	
	/**
	 * SQL type text from Origin, printed after the column name in writeSQL.
	 */
	protected String sql;
	protected String java;
	protected String type;
	protected String original;
	/**
	 * Comment text whose '$'-separated pieces become javadoc lines above the getter and setter.
	 */
	protected String comment;
	
	public Attribute(String name) {
		setName(name);
	}
	
	/**
	 * setName runs first so that the warning in setDataType's default branch can print the name.
	 */
	public Attribute(String name, int data_type) {
		setName(name);
		setDataType(data_type);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		// The raw name is kept for SQL, while the two converted forms serve Java output.
		original = name;
		this.name = Root.toName(name, true);
		java = Root.toName(name);
	}
	
	public void setParent(Root parent) {
		this.parent = parent;
	}
	
	public boolean isKey() {
		return key;
	}
	
	public void setKey(boolean key) {
		this.key = key;
	}
	
	public String getJavaName() {
		return java;
	}
	
	/**
	 * The table prefix is joined with the raw name, not the converted one.
	 */
	public String getSQLName() {
		return new StringBuffer().append(parent.prefix())
			.append(original).toString();
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setRelation(boolean relation) {
		this.relation = relation;
	}
	
	public boolean isPointer() {
		return pointer;
	}
	
	public void setPointer(boolean pointer) {
		this.pointer = pointer;
	}
	
	/**
	 * An unknown code only prints a warning and leaves type and sql as they were; type stays null
	 * if nothing set it, and every writer below calls type.equals.
	 */
	public void setDataType(int data_type) {
		switch(data_type) {
			case TEXT: {
				type = "String";
				sql = Origin.getDataType(TEXT);
				break;
			}
			
			case LONG: {
				type = "long";
				sql = Origin.getDataType(LONG);
				// The integral cases set pointer; TEXT, BOOLEAN, DATA and DOUBLE leave it as it
				// was.
				pointer = true;
				break;
			}
			
			case INTEGER: {
				type = "int";
				sql = Origin.getDataType(INTEGER);
				pointer = true;
				break;
			}
			
			case SHORT: {
				type = "short";
				sql = Origin.getDataType(SHORT);
				pointer = true;
				break;
			}
			
			case BYTE: {
				type = "byte";
				sql = Origin.getDataType(BYTE);
				pointer = true;
				break;
			}
			
			case BOOLEAN: {
				type = "boolean";
				sql = Origin.getDataType(BOOLEAN);
				break;
			}
			
			case DATA: {
				type = "byte[]";
				sql = Origin.getDataType(DATA);
				break;
			}
			
			case DOUBLE: {
				type = "double";
				sql = Origin.getDataType(DOUBLE);
				break;
			}
			
			default: {
				System.out.println(new StringBuffer()
					.append("WARN: Could not find data type: ")
					.append(data_type).append(" for attribute: ")
					.append(name).toString());
				break;
			}
        }
    }
    
    public void writeInstance(PrintStream out) {
        writeInstance(out, "");
    }
    
    /**
     * The checks run in order, so a short "version" is never written, and a byte "protocol" gets
     * version as its initializer. Any String then starts as "", and a long "date" starts at the
     * current time. Other fields have no initializer; with version 3, "protocol" prints "
     * protected byte protocol = 3;".
     */
    public void writeInstance(PrintStream out, String padding) {
		if(name.equals("version") && type.equals("short")) {
            System.out.println("WARN: Instance for short attribute 'version' was not written!");
		} else
		if(name.equals("protocol") && type.equals("byte")) {
			out.println(new StringBuffer().append(padding)
				.append("    protected ").append(type).append(" ")
				.append(name).append(" = ").append(version).append(";")
				.toString());
		} else
		if(type.equals("String")) {
			out.println(new StringBuffer().append(padding)
				.append("    protected ").append(type).append(" ")
				.append(name).append(" = \"\";").toString());
		} else
		if(name.equals("date") && type.equals("long")) {
			out.println(new StringBuffer().append(padding)
				.append("    protected ").append(type).append(" ")
				.append(name).append(" = System.currentTimeMillis();").toString());
		} else { 
			out.println(new StringBuffer().append(padding)
				.append("    protected ").append(type).append(" ")
				.append(name).append(";").toString());
		}
	}
	
	public void writeGet(PrintStream out) {
		writeGet(out, "", false);
	}
	
	/**
	 * simple selects the accessor style: name() and length() instead of get<java>() and
	 * getLength().
	 */
	public void writeGet(PrintStream out, String padding, boolean simple) {
		if(name.equals("version") && type.equals("short")) {
			return;
		} 
		
		// key() is only written for a non-relation id key of integral type, and it widens the
		// field to long.
		if(key && !relation && !simple
			&& pointer && name.equals("id")) {
			
			out.println(new StringBuffer().append(padding)
				.append("    public long key() {").toString());
			                
			out.println(new StringBuffer().append(padding)
				.append("        return (long) ").append(name).append(";").toString());
			
			out.println(new StringBuffer().append(padding)
				.append("    }").toString());
				
			out.println("");
		}
		
		// The length helper returns 0 when the array is null.
		if(type.equals("byte[]")) {
			if(simple) {
				out.println(new StringBuffer().append(padding)
					.append("    public int length() {").toString());
			} else {
				out.println(new StringBuffer().append(padding)
					.append("    public int getLength() {").toString());
			}
			
			out.println(new StringBuffer().append(padding)
				.append("        if(").append(name).append(" != null) {").toString());
			
			out.println(new StringBuffer().append(padding)
				.append("            return ").append(name).append(".length;").toString());
			
			out.println(new StringBuffer().append(padding)
				.append("        }").toString());
			
			out.println(new StringBuffer().append(padding)
				.append("        return 0;").toString());
			
			out.println(new StringBuffer().append(padding)
				.append("    }").toString());
				
			out.println("");
		}
		
		if(comment != null) {
			out.println(new StringBuffer().append(padding)
				.append("    /**").toString());
				
			// Each '$'-separated piece becomes one javadoc line; StringTokenizer skips empty
			// pieces between adjacent '$' signs.
			StringTokenizer token = new StringTokenizer(comment, "$");
			while(token.hasMoreTokens()) {
				out.println(new StringBuffer().append(padding)
					.append("     * ").append(token.nextToken()).toString());
			}
			
			out.println(new StringBuffer().append(padding)
				.append("     */").toString());
		}
		
		if(simple) {
			out.println(new StringBuffer().append(padding)
				.append("    public ").append(type).append(" ").append(name).append("() {").toString());
		} else {
			out.println(new StringBuffer().append(padding)
				.append("    public ").append(type).append(" get")
				.append(java).append("() {").toString());
		}
		
		out.println(new StringBuffer().append(padding)
			.append("        return ").append(name).append(";").toString());
			
		out.println(new StringBuffer().append(padding)
			.append("    }").toString());
		
		out.println("");
	}
	
	public void writeSet(PrintStream out) {
		writeSet(out, "", "void", false);
	}
	
	/**
	 * parent is the setter's return type; any value other than "void" adds "return this;" so calls
	 * can be chained.
	 */
	public void writeSet(PrintStream out, String padding, String parent, boolean simple) {
		if(name.equals("version") && type.equals("short")) {
			return;
		}
		
		// A "protocol" setter always returns void, whatever return type was requested.
		if(name.equals("protocol")) {
			parent = "void";
		}
		
		if(comment != null) {
			out.println(new StringBuffer().append(padding)
				.append("    /**").toString());
				
			StringTokenizer token = new StringTokenizer(comment, "$");
			while(token.hasMoreTokens()) {
				out.println(new StringBuffer().append(padding)
					.append("     * ").append(token.nextToken()).toString());
			}
			
			out.println(new StringBuffer().append(padding)
				.append("     */").toString());
		}
		
		// Pointer fields also get an overload taking a Key; for a long field "owner" the body is
		// "this.owner = (long) owner.key();".
		if(pointer && !simple) {
			out.println(new StringBuffer().append(padding)
				.append("    public ").append(parent).append(" set")
				.append(java).append("(Key ").append(name).append(") {").toString());
			
			out.println(new StringBuffer().append(padding)
				.append("        this.").append(name).append(" = ").append("(")
				.append(type).append(") ").append(name).append(".key();").toString());
			
			if(!parent.equals("void")) {
				out.println(new StringBuffer().append(padding)
					.append("        return this;").toString());
			}
			
			out.println(new StringBuffer().append(padding)
				.append("    }").toString());
				
			out.println("");
		}
		
		if(simple) {
			out.println(new StringBuffer().append(padding)
				.append("    public ").append(parent).append(" ").append(name).append("(")
				.append(type).append(" ").append(name).append(") {").toString());
		} else {
			out.println(new StringBuffer().append(padding)
				.append("    public ").append(parent).append(" set")
				.append(java).append("(").append(type).append(" ")
				.append(name).append(") {").toString());
		}
		
		// A null String is ignored and the field keeps its old value; any other value is stored
		// trimmed.
		if(type.equals("String")) {
			out.println(new StringBuffer().append(padding)
				.append("        if(").append(name).append(" != null) {").toString());
			
			out.println(new StringBuffer().append(padding)
				.append("            this.").append(name).append(" = ")
				.append(name).append(".trim();").toString());
			
			out.println(new StringBuffer().append(padding)
				.append("        }").toString());
		} else {
			out.println(new StringBuffer().append(padding)
				.append("        this.").append(name).append(" = ").append(name).append(";").toString());
		}
		
		if(!parent.equals("void")) {
			out.println(new StringBuffer().append(padding)
				.append("        return this;").toString());
		}
		
		out.println(new StringBuffer().append(padding)
			.append("    }").toString());
			
		out.println("");
	}
		
	/**
	 * Prints one column definition with no separator or newline. MySQL uses the bare name and
	 * Oracle uses "<table>_<name>". For any other base the name is left out, though the type is
	 * still printed.
	 */
	public void writeSQL(PrintStream out) {
		if(Origin.base("mysql")) {
			out.print(new StringBuffer().append("\t")
				.append(name).toString());
		} else
		if(Origin.base("oracle")) {
			out.print(new StringBuffer().append("\t")
				.append(parent.name).append("_").append(name).toString());
		}
		
		// Pads to 24 characters from the bare name only, so "id" gets 22 spaces even when Oracle
		// adds the table prefix; names of 24 or more characters get none.
		for(int i = 0; i < 24 - name.length(); i++) {
			out.print(" ");
		}
		
		out.print(new StringBuffer().append("\t").append(sql).toString());
		
        if(unique && Origin.base("oracle")) {
            out.print("\tUNIQUE");
        }
        
		if(Origin.base("mysql")) {
			// Only an id key of integral type in an Element table becomes AUTO_INCREMENT and skips
			// NOT NULL.
			if(key && parent instanceof Element
					&& pointer && name.equals("id")) {
				
				out.print("\tAUTO_INCREMENT");
			} else
			if(!type.equals("byte[]")) {
				out.print("\tNOT NULL");
				
				if(!type.equals("String")) {
					out.print("\tDEFAULT 0");
				}
			}
		}
	}
	
	/**
	 * Space-separated name, Java name, type and key flag.
	 */
	public String toString() {
		return new StringBuffer()
			.append(name).append(" ")
			.append(java).append(" ")
			.append(type).append(" ")
			.append(key).toString();
	}

	public int getVersion() {
		return version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
    
    public boolean isUnique() {
        return unique;
    }
    
    public void setUnique(boolean unique) {
        this.unique = unique;
    }
}
