package com.obdanix.UI;

import static org.junit.Assert.*;

import com.obdanix.UI.data.VideoContentData;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The portal stand-in's own rules; its answers to each screen are tested through the screens. */
@RunWith(RobolectricTestRunner.class)
public class PortalServerTest {

    private static List<String> ids(VideoContentData page) {
        List<String> ids = new ArrayList<>();
        for (VideoContentData.RowsEntity row : page.getRows()) {
            ids.add(row.getID());
        }
        return ids;
    }

    @Test
    public void pagingSlicesTheSortedMatchesAndCountsThem() throws Exception {
        VideoContentData second = Portal.contents("_search=true&rows=10&page=2&sidx=APP_WEIGHT&sord=desc"
                + "&searchField=GENRE&searchOper=eq&searchString=Comedy");
        assertEquals(Arrays.asList("11", "12"), ids(second));
        assertEquals("2", second.getTotal());
        assertEquals("12", second.getRecords());

        VideoContentData all = Portal.contents("_search=true&rows=10&page=1&sidx=HITS&sord=asc&searchField=GENRE&searchOper=eq");
        assertEquals("21", all.getRecords());
        assertEquals("3", all.getTotal());
        assertEquals("4", all.getRows().get(0).getID());
        assertEquals("0", all.getRows().get(0).getHITS());
    }

    @Test
    public void equalsMatchesWholeValuesAndContainsMatchesParts() throws Exception {
        String query = "_search=true&rows=10&page=1&sidx=APP_WEIGHT&sord=desc&searchField=PROG_NAME&searchString=cat%20fails&searchOper=";
        assertEquals(Arrays.asList("3"), ids(Portal.contents(query + "eq")));
        VideoContentData none = Portal.contents(query.replace("cat%20fails", "fails") + "eq");
        assertEquals("0", none.getTotal());
        assertEquals("0", none.getRecords());
        assertEquals(Arrays.asList("3", "8"), ids(Portal.contents(query.replace("cat%20fails", "fails") + "cn")));
    }

    @Test
    public void uploadWithoutAFileIsRefused() throws Exception {
        Portal.start();
        HttpURLConnection post = (HttpURLConnection) new URL("http://m.portal.example/UploadAPI/FileUpload").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=XYZ");
        try (OutputStream out = post.getOutputStream()) {
            out.write("--XYZ\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nNo file\r\n--XYZ--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(400, post.getResponseCode());
    }
}
