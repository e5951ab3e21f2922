/*
 * Checks that Gson parsing of MicroserverGuidingResponse keeps the given fields. Getters for
 * absent parts return empty objects, strings or lists instead of null.
 */
package com.ralvivia.common.module.user.lastmile.guidingpojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuidingResponseTest {

    @Test
    public void parsesTheGuidingJsonAndFillsWhatItLeavesOut() {
        // Only guide_status, vehicle_lat and routeInfo.goal_name are present; the goal address and
        // pass are absent.
        String json = "{\"parameter\":{\"guide_status\":\"1\",\"vehicle_lat\":\"34.1\","
                + "\"routeInfo\":{\"goal_name\":\"Home\"}}}";
        MicroserverGuidingResponse response = new Gson().fromJson(json, MicroserverGuidingResponse.class);

        Parameter parameter = response.getParameter();
        assertEquals("1", parameter.getGuideStatus());
        assertEquals("34.1", parameter.getVehicleLat());
        RouteInfo route = parameter.getRouteInfo();
        assertEquals("Home", route.getGoalName());
        // left out: created empty on first read, and kept
        GoalAddressinfo goal = route.getGoalAddressinfo();
        assertEquals("", goal.getLocality());
        assertSame(goal, route.getGoalAddressinfo());
        // The absent pass list reads as empty, not null.
        assertTrue(route.getPass().isEmpty());
    }

    @Test
    public void aMissingParameterIsCreatedEmpty() {
        // With "{}" even the parameter object is absent, yet its getter and those below it still
        // return empty strings.
        MicroserverGuidingResponse response = new Gson().fromJson("{}", MicroserverGuidingResponse.class);

        assertEquals("", response.getParameter().getTime());
        assertEquals("", response.getParameter().getRouteInfo().getGoalName());
    }
}
