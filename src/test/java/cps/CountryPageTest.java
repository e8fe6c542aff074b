/*
 * Checks the country lookup page against a two-country fixture. A known country must show its own
 * values and its continent's values. An unknown country must show the caught SQLException text and
 * leave no database connection open.
 */
package cps;

import static cps.WebApp.assertConnectionsBackTo;
import static cps.WebApp.connections;
import static cps.WebApp.page;
import static cps.WebApp.sql;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CountryPageTest {

	private static final String PATH = "/cps616spring99-servlets/student01/DBServlet";

	@BeforeEach
	void putRows() throws Exception {
		// Countries is emptied before Continents and both are refilled, so each test starts from
		// the same two countries, each naming a continent row that exists.
		sql("delete from Countries", "delete from Continents",
			"insert into Continents values ('Europe', 'Northern', 'Ancient'), ('America', 'Western', '1492')",
			"insert into Countries values ('France', 'Paris', 58000000, 'Europe', 7.5), ('Chile', 'Santiago', 24000000, 'America', 3.25)");
	}

	@Test
	void showsTheCountryWithItsContinent() throws Exception {
		String html = page(PATH, "Query", "France");
		for (String value : new String[] { "Paris", "58000000", "Europe", "7.5", "Northern", "Ancient" }) {
			assertTrue(html.contains("<strong>" + value + "</strong>"), value);
		}
		assertTrue(html.contains("<b>France</b>"));
		// Finding any Chile row value here would mean the page pulled in the other country or its
		// continent.
		for (String other : new String[] { "Chile", "Santiago", "America", "Western" }) {
			assertFalse(html.contains(other), other);
		}
		assertFalse(html.contains("SQLException"));
	}

	@Test
	void aCountryWithNoRowShowsTheSqlErrorAndClosesItsConnection() throws Exception {
		// The count is taken before the request, so a connection the failing lookup leaves open
		// shows up as a difference afterwards.
		String open = connections();
		String html = page(PATH, "Query", "Atlantis");
		assertTrue(html.contains("*** SQLException caught ***"));
		assertFalse(html.contains("Paris"));
		assertConnectionsBackTo(open);
	}
}
