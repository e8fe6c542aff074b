/*
 * Checks the item catalogue page against the Jets and Ground tables. A category name, in any
 * letter case, must list each of its rows through the labelled fields ITEM picks out. Any other
 * query must show only the form and leave the tables untouched.
 */
package cps;

import static cps.WebApp.page;
import static cps.WebApp.rows;
import static cps.WebApp.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ItemsPageTest {

	private static final String PATH = "/cps616spring99-servlets/solreto/ItemsDBServlet";

	/* Code, name, made in, price and scale of each item the page shows */
	private static final Pattern ITEM = Pattern.compile(">Code   <.*?<B>(.*?)</B>.*?Name    :.*?<B>(.*?)</B>"
			+ ".*?Made in :.*?<B>(.*?)</B>.*?Price   :.*?<B>(.*?)</B>.*?Scale   :.*?<B>(.*?)</B>", Pattern.DOTALL);

	@BeforeEach
	void putRows() throws Exception {
		sql("delete from Jets", "delete from Ground",
			"insert into Jets values ('J-16', 'Falcon', 'USA', 'jets/f16.gif', 25.5, '1:72'),"
				+ " ('J-29', 'Fulcrum', 'Russia', 'jets/mig29.gif', 31, '1:48')",
			"insert into Ground values ('G-163', 'Vulcan', 'Germany', 'ground/vulcan.gif', 19, '1:35')");
	}

	private static List<String> items(String html) {
		List<String> items = new ArrayList<>();
		// With DOTALL the gaps between labels may span lines; each match yields one item as
		// code|name|made in|price|scale.
		Matcher m = ITEM.matcher(html);
		while (m.find()) {
			items.add(m.group(1) + "|" + m.group(2) + "|" + m.group(3) + "|" + m.group(4) + "|" + m.group(5));
		}
		return items;
	}

	@Test
	void showsEachItemOfTheCategory() throws Exception {
		for (String category : new String[] { "Jets", "jets" }) {
			List<String> items = items(page(PATH, "Query", category));
			// Set.copyOf ignores the order the page lists items in, so the size check is what
			// catches an item shown twice. The expected price 31 shows the page must print it
			// without ".0".
			assertEquals(2, items.size(), category);
			assertEquals(Set.of("J-16|Falcon|USA|25.5|1:72", "J-29|Fulcrum|Russia|31|1:48"), Set.copyOf(items), category);
		}
	}

	@Test
	void anythingButACategoryShowsOnlyTheForm() throws Exception {
		// "Tanks" names no category. The second value puts a whole extra statement after a real
		// category, and afterwards Jets must still hold both rows.
		for (String query : new String[] { "Tanks", "Jets;drop table Jets" }) {
			String html = page(PATH, "Query", query);
			assertTrue(html.contains("<SELECT NAME=\"Query\">"), query);
			assertEquals(List.of(), items(html), query);
		}
		assertEquals(2, rows("select * from Jets").size());
	}
}
