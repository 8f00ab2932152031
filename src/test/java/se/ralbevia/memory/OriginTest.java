/*
 * Runs Origin.main into a fresh temporary folder and checks the generated files by searching for
 * exact text, including the tab and space padding of SQL columns. The mysql and oracle runs use
 * the example schema. The last test writes its own schema with an unknown type and captures
 * System.out to see the warning.
 */
package se.ralbevia.memory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program's start on a schema, for each base.
 */
public class OriginTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every run gets its own folder, so files from one run never satisfy another's checks.
	 */
	private File run(String base, String schema) throws IOException {
		File out = folder.newFolder();
		Origin.main(new String[] { base, schema, out.getPath() });
		return out;
	}

	private String read(File out, String name) throws IOException {
		return new String(Files.readAllBytes(new File(out, name).toPath()));
	}

	@Test
	public void mysqlWritesBeansAccessAndTables() throws IOException {
		File out = run("mysql", "example/shop.txt");
		assertTrue(read(out, "ItemBean.java").indexOf("public class ItemBean implements Key, Name {") >= 0);
		assertTrue(read(out, "CategoryBean.java").indexOf("public class CategoryBean implements Key, Stream, Name {") >= 0);
		String access = read(out, "Shop.java");
		assertTrue(access.indexOf("public class Shop {") >= 0);
		// The SELECT list follows schema order, and the WHERE clause is built at run time by
		// sort(bean).
		assertTrue(access.indexOf("sql = \"SELECT id, name, price, date, picture, sold FROM item WHERE \" + sort(bean);") >= 0);
		// Filter.get has to appear after the category select begins, so the cached table's select
		// consults the cache.
		assertTrue(access.indexOf("Filter.get(bean)") > access.indexOf("boolean select(CategoryBean"));
		String sql = read(out, "shop.sql");
		// Column names are padded to a fixed width before a tab, and under MySQL the key id gets
		// AUTO_INCREMENT.
		assertTrue(sql.indexOf("CREATE TABLE item (\n\tid                      \tBIGINT\tAUTO_INCREMENT,\n") >= 0);
		assertTrue(sql.indexOf("\tprice                   \tDOUBLE\tNOT NULL\tDEFAULT 0,\n") >= 0);
		assertTrue(sql.indexOf("\tpicture                 \tBLOB,\n") >= 0);
		// The last column ends without a comma, and the primary key follows on its own line.
		assertTrue(sql.indexOf("\tname                    \tVARCHAR(255)\tNOT NULL,\n\tPRIMARY KEY (id)\n);") >= 0);
	}

	@Test
	public void oraclePrefixesEveryColumn() throws IOException {
		File out = run("oracle", "example/shop.txt");
		String sql = read(out, "shop.sql");
		assertTrue(sql.indexOf("\titem_id                      \tNUMBER(19),\n") >= 0);
		assertTrue(sql.indexOf("\tcategory_name                    \tVARCHAR2(255)\tUNIQUE,\n\tPRIMARY KEY (category_id)\n") >= 0);
		// Oracle tables get no AUTO_INCREMENT anywhere.
		assertFalse(sql.indexOf("AUTO_INCREMENT") >= 0);
		String access = read(out, "Shop.java");
		assertTrue(access.indexOf("SELECT item_id, item_name, item_price, item_date, item_picture, item_sold FROM item WHERE") >= 0);
		assertTrue(access.indexOf("SELECT i.item_id, i.item_name,") >= 0);
		assertTrue(access.indexOf("INSERT INTO category (category_name) VALUES (?)") >= 0);
		// Some generated statement ends with a WHERE on the prefixed key column, built from
		// bean.key().
		assertTrue(access.indexOf("WHERE item_id = \" + bean.key();") >= 0);
	}

	@Test
	public void unknownTypeWarnsAndTheRestIsWritten() throws IOException {
		File schema = folder.newFile("thing.txt");
		// size has the unknown type huge and sits between two valid attributes.
		Files.write(schema.toPath(), "thing\n\tid long key\n\tsize huge\n\tlabel text\n".getBytes());
		PrintStream console = System.out;
		ByteArrayOutputStream said = new ByteArrayOutputStream();
		// System.out is swapped to catch the warning, and the finally block restores it even when
		// main throws.
		System.setOut(new PrintStream(said));
		File out;
		try {
			out = run("mysql", schema.getPath());
		} finally {
			System.setOut(console);
		}
		// -1 is the index read gives for a type word missing from TYPES.
		assertTrue(said.toString().indexOf("WARN: Could not find data type: -1 for attribute: size") >= 0);
		String bean = read(out, "ThingBean.java");
		assertTrue(bean.indexOf("protected String label") >= 0);
		// The dropped attribute leaves no trace in the bean, while the attribute after it is still
		// written.
		assertFalse(bean.indexOf("size") >= 0);
		assertTrue(read(out, "thing.sql").indexOf("\tlabel") >= 0);
	}
}
