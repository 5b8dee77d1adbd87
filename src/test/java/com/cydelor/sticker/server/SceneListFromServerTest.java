/*
 * Asks ShopResourceServer for the scene list from BackendServer and waits for its callback. The
 * parsed list the callback receives must match, in size and first sceneId, the JSON text that
 * CacheUtil kept.
 */
package com.cydelor.sticker.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydelor.sticker.cache.CacheUtil;
import com.cydelor.sticker.server.response.Scene;
import com.cydelor.sticker.server.service.ShopServerCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import best.sweet.selfie.host.BackendServer;

/**
 * The sticker server sends its payload as a JSON value in "data"; the client keeps it as text, so
 * the scene list is both parsed and stored as the server sent it.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneListFromServerTest {

    @Test
    public void sceneListIsParsedAndCachedAsSent() throws Exception {
        BackendServer.reset();
        // A one-element array is needed because the anonymous callback can only capture final
        // locals. It holds the List on success or the message on failure, and the instanceof check
        // tells the two apart.
        final Object[] result = new Object[1];
        ShopResourceServer.getInstance(RuntimeEnvironment.getApplication()).getSceneList(
                new ShopServerCallBack<List<Scene>>() {
                    @Override
                    public void onSuccess(List<Scene> scenes, boolean fromCache) {
                        result[0] = scenes;
                    }

                    @Override
                    public void onFail(String msg) {
                        result[0] = msg;
                    }
                });
        long end = System.currentTimeMillis() + 10000;
        // Each round runs the main looper so a callback posted there is delivered. The 20 ms sleep
        // gives the worker time, and the loop gives up after 10 s with result still null.
        while (result[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        // On failure the message is shown in the assert.
        assertTrue("no scene list: " + result[0], result[0] instanceof List);
        @SuppressWarnings("unchecked")
        List<Scene> scenes = (List<Scene>) result[0];
        assertFalse(scenes.isEmpty());
        // The cached text is parsed back into JSON so it can be compared with the list the
        // callback received.
        JsonArray cached = new Gson().fromJson(CacheUtil.getInstance().getSceneList(), JsonArray.class);
        assertEquals(scenes.size(), cached.size());
        assertTrue(scenes.get(0).getSceneId() == cached.get(0).getAsJsonObject().get("sceneId").getAsInt());
    }
}
