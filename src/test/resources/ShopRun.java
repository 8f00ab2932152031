/*
 * Drives the generated Shop class end to end on items: insert, select by id and by name, update,
 * queries with SQL fragments, delete, and the error for an empty select. It then inserts a
 * category and shows its select served from the cache after the rows are gone. Every call gets a
 * new connection from the static url that run sets, and any failed check throws AssertionError.
 */
import java.sql.*;
import java.util.*;

/**
 * Test data: compiled with what the generator writes for example/shop.txt and the stubs, then run
 * by GeneratedTest against a database.
 */
public class ShopRun {
	static String url;

	/**
	 * A new connection for every call, since the generated code may close the one it is given.
	 */
	static Connection connect() throws SQLException {
		return DriverManager.getConnection(url);
	}

	static void check(boolean ok, String what) {
		if(!ok) {
			throw new AssertionError(what);
		}
	}

	public static void run(String database) throws SQLException {
		url = database;
		Shop shop = new Shop();
		
		ItemBean item = new ItemBean();
		// The surrounding spaces are trimmed by the setter, so the item is looked up later as
		// Lamp.
		item.setName(" Lamp ");
		item.setPrice(12.5);
		item.setPicture(new byte[] { 1, 2, 3 });
		// insert reports success and writes the generated id back into the bean.
		check(shop.insert(item, connect()), "insert");
		check(item.getId() > 0, "insert fills the id");
		
		ItemBean found = new ItemBean();
		found.setId(item.getId());
		check(shop.select(found, connect()), "select by id");
		check(found.getName().equals("Lamp") && found.getPrice() == 12.5 && found.getPicture().length == 3, "select fills the bean");
		found = new ItemBean();
		found.setName("Lamp");
		check(shop.select(found, connect()) && found.getId() == item.getId(), "select by name");
		
		item.setPrice(20);
		item.setSold(true);
		shop.update(item, connect());
		found = new ItemBean();
		found.setId(item.getId());
		check(shop.select(found, connect()) && found.getPrice() == 20 && found.getSold(), "update");
		
		// The fragment uses the alias i for item, as itemFrom's FROM clause spells out below.
		LinkedList list = shop.itemWhere("WHERE i.price > 15", connect());
		check(list.size() == 1 && ((ItemBean) list.getFirst()).getName().equals("Lamp"), "itemWhere");
		// The item was marked sold, so no unsold row is left.
		check(shop.itemFrom("FROM item i WHERE i.sold = FALSE", connect()).size() == 0, "itemFrom");
		
		shop.delete(item, connect());
		// found still carries the deleted id, so select must now return false.
		check(!shop.select(found, connect()), "delete");
		
		try {
			// A bean with no field set gives the select nothing to search by, and the generated
			// code throws.
			shop.select(new ItemBean(), connect());
			check(false, "select without a field set");
		} catch(SQLException e) {
			check(e.getMessage().indexOf("Data mining point missing") >= 0, e.getMessage());
		}
		
		CategoryBean category = new CategoryBean();
		category.setName("Books");
		check(shop.insert(category, connect()), "insert a cached row");
		check(category.getId() > 0, "insert fills the cached id");
		// Inserting the same category a second time still reports success.
		check(shop.insert(category, connect()), "insert a cached row again");
		Connection conn = connect();
		// The rows are deleted behind the generated code's back, so the following select can only
		// succeed from the cache.
		conn.createStatement().executeUpdate("DELETE FROM category");
		CategoryBean cached = new CategoryBean();
		cached.setId(category.getId());
		check(shop.select(cached, conn) && cached.getName().equals("Books"), "select answers from the cache");
	}
}
