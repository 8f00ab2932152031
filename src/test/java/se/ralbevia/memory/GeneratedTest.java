/*
 * Runs the generator for MySQL on example/shop.txt, then compiles its output together with the
 * stubs and ShopRun using the JDK's compiler. For each in-memory database it creates the tables
 * from shop.sql and runs ShopRun.run through a class loader over the compiled classes.
 */
package se.ralbevia.memory;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What the program writes for the example compiles with stubs/ and works against H2 and HSQLDB
 * in MySQL mode.
 */
public class GeneratedTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void generatedAccessWorksAgainstADatabase() throws Throwable {
		File out = folder.newFolder("out");
		File classes = folder.newFolder("classes");
		Origin.main(new String[] { "mysql", "example/shop.txt", out.getPath() });
		
		Vector args = new Vector();
		args.addElement("-nowarn");
		args.addElement("-d");
		args.addElement(classes.getPath());
		args.addElement("src/test/resources/ShopRun.java");
		// Only .java files are passed, so shop.sql in the same output folder is left out.
		File[] lists[] = { out.listFiles(), new File("stubs/se/ralbevia/util").listFiles() };
		for(int i = 0; i < lists.length; i++) {
			for(int j = 0; j < lists[i].length; j++) {
				if(lists[i][j].getName().endsWith(".java")) {
					args.addElement(lists[i][j].getPath());
				}
			}
		}
		// The compiler returns 0 on success; on a runtime without a compiler ToolProvider gives
		// null and the test fails here.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, (String[]) args.toArray(new String[0])));
		
		// HSQLDB, unlike H2, refuses to scroll a forward-only result set.
		String urls[] = { "jdbc:h2:mem:shop;MODE=MySQL;DB_CLOSE_DELAY=-1", "jdbc:hsqldb:mem:shop;sql.syntax_mys=true" };
		for(int i = 0; i < urls.length; i++) {
			Connection conn = DriverManager.getConnection(urls[i]);
			// Statements are split on every ';', so the SQL must contain none inside a statement.
			StringTokenizer sql = new StringTokenizer(new String(Files.readAllBytes(new File(out, "shop.sql").toPath())), ";");
			while(sql.hasMoreTokens()) {
				String statement = sql.nextToken().trim();
				if(statement.length() > 0) {
					conn.createStatement().execute(statement);
				}
			}
			conn.close();
			
			// The parent loader supplies the test's classpath, including the JDBC drivers.
			URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, getClass().getClassLoader());
			try {
				loader.loadClass("ShopRun").getMethod("run", String.class).invoke(null, urls[i]);
			} catch(InvocationTargetException e) {
				// Rethrows what ShopRun threw, so its AssertionError message is reported instead
				// of the reflection wrapper.
				throw e.getCause();
			}
		}
	}
}
