/*
 * Calls ServerApi's requests against the server that TestHost starts and casts each reply to the
 * model class that DataFactory builds for that api code. The first test follows one parent's data
 * through account creation, login, child removal, location upload, purchase and clearing. The
 * second test checks that failed replies still give their model, with success false and empty
 * lists, and that a reply that is not JSON gives null.
 */
package com.lanreria.sosapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanreria.sosapp.TestHost;
import com.lanreria.sosapp.model.AccountInfo;
import com.lanreria.sosapp.model.ChildLocations;
import com.lanreria.sosapp.model.ChildrenInfo;
import com.lanreria.sosapp.model.DataFactory;
import com.lanreria.sosapp.model.LocationInfo;
import com.lanreria.sosapp.model.ResultInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

	@Test
	public void everyCallIsAnsweredAndParsedIntoItsModel() throws Exception {
		// A new TestHost starts the server and supplies the application the singleton is built
		// from.
		ServerApi api = ServerApi.getInstance(new TestHost().app);
		AccountInfo account = (AccountInfo) api.createAccount("555-010-5001", "5550100501", "Mary Ann", "Lee");
		assertTrue(account.isSuccess());
		// Only the format of the access code is checked, six digits, because its value comes from
		// the server.
		assertTrue(account.getAccessCode().matches("\\d{6}"));
		// an existing parent keeps its code and gets the second child
		assertEquals(account.getAccessCode(), ((AccountInfo) api.createAccount("5550105002", "5550100501", "Mary", null)).getAccessCode());

		// The children come back in the server's own form, with no dashes and one extra leading
		// digit, so the dashed number given at creation returns normalized.
		ChildrenInfo login = (ChildrenInfo) api.login("5550100501", account.getAccessCode());
		assertEquals(Arrays.asList("15550105001", "15550105002"), login.getChildNums());
		// After the second child is deleted, only the first remains.
		assertTrue(((ResultInfo) api.deleteChild("5550105002", "5550100501")).isSuccess());
		assertEquals(Arrays.asList("15550105001"), ((ChildrenInfo) api.getChildren("5550100501")).getChildNums());

		// the query values are URL-encoded: the space and colons arrive as sent
		assertTrue(((ResultInfo) api.addChildLocation("5550105001", 40.5, -73.25, "2026-12-16 09:30:00")).isSuccess());
		// Here the child is looked up by the number in the server's form, while addChildLocation
		// was given the ten-digit one.
		LocationInfo location = ((ChildLocations) api.getLocationOfChild("15550105001")).getLocations().get(0);
		// A delta of 0 means the coordinates must come back exactly as sent.
		assertEquals(40.5, location.getCoordinate().latitude, 0);
		assertEquals(-73.25, location.getCoordinate().longitude, 0);
		assertEquals("2026-12-16 09:30:00", location.getTime());
		// The later clear leaves an empty location list that still parses with success true.
		assertTrue(((ResultInfo) api.purchaseAccount("5550105001")).isSuccess());
		assertTrue(((ResultInfo) api.clearLocations("5550105001")).isSuccess());
		assertTrue(((ChildLocations) api.getLocationOfChild("15550105001")).getLocations().isEmpty());
	}

	@Test
	public void failureRepliesGiveTheModelWithSuccessFalse() throws Exception {
		ServerApi api = ServerApi.getInstance(new TestHost().app);
		String code = ((AccountInfo) api.createAccount("5550105003", "5550100503", "Dad", null)).getAccessCode();
		// Chooses a code that surely differs from the issued one, so this login fails whatever
		// code the server gave.
		ChildrenInfo wrong = (ChildrenInfo) api.login("5550100503", code.equals("000000") ? "111111" : "000000");
		assertFalse(wrong.isSuccess());
		// On failure DataFactory skips the children array and returns an empty list rather than
		// null.
		assertTrue(wrong.getChildNums().isEmpty());
		assertFalse(((ChildrenInfo) api.getChildren("5550100599")).isSuccess());
		assertFalse(((ResultInfo) api.purchaseAccount("5550105099")).isSuccess());
		assertFalse(((ResultInfo) api.addChildLocation("5550105099", 1, 2, "2026-12-16T09:30:00")).isSuccess());
		ChildLocations none = (ChildLocations) api.getLocationOfChild("15550105099");
		assertFalse(none.isSuccess());
		assertTrue(none.getLocations().isEmpty());
		// A reply that is not a JSON object makes DataFactory return null instead of a model.
		assertNull(DataFactory.factory("<html>busy</html>", ServerApi.LOGIN));
	}
}
