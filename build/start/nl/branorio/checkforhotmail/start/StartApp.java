package nl.branorio.checkforhotmail.start;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The start command of an app (README): it plays the host's part under Robolectric. It reads the app's
 * manifest, reports the Application or launcher class that is still excluded from the build, and otherwise
 * runs {@link StartScreen}, which launches the launcher and prints what the screen shows.
 */
public class StartApp {

    static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Test
    public void start() throws Exception {
        Properties config = new Properties();
        try (InputStream in = StartApp.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document manifest = factory.newDocumentBuilder().parse(config.getProperty("android_merged_manifest"));
        Element application = (Element) manifest.getElementsByTagName("application").item(0);
        String launcher = launcher(manifest);
        List<String> missing = new ArrayList<>();
        for (String name : new String[]{application.getAttributeNS(ANDROID, "name"), launcher}) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                missing.add(name);
            }
        }
        if (!missing.isEmpty()) {
            System.out.println("START: still excluded from the build (README, \"Not yet in the build\"): " + missing);
            return;
        }
        System.setProperty("start.launcher", launcher);
        // The app runs on RxJava's own schedulers: the test clock that phone/pom.xml names is the tests' alone.
        System.clearProperty("rxjava.plugin.RxJavaSchedulersHook.implementation");
        Result result = JUnitCore.runClasses(StartScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("START failed: " + failure.getTrace());
        }
        assertTrue(result.wasSuccessful());
    }

    static String launcher(Document manifest) {
        NodeList activities = manifest.getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            Element activity = (Element) activities.item(i);
            NodeList categories = activity.getElementsByTagName("category");
            for (int j = 0; j < categories.getLength(); j++) {
                if ("android.intent.category.LAUNCHER".equals(((Element) categories.item(j)).getAttributeNS(ANDROID, "name"))) {
                    return activity.getAttributeNS(ANDROID, "name");
                }
            }
        }
        throw new IllegalStateException("no launcher activity in the manifest");
    }
}
