package com.xx.reader.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xx.reader.api.bean.BookAdConfigBean;
import com.xx.reader.api.listener.CommonCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** The ad positions' config: an answer that is no JSON (an error page) reaches the caller as a failure. */
@RunWith(RobolectricTestRunner.class)
public class BookAdServiceImplTest {

    @Test
    public void anErrorPageForTheAdConfigIsReportedAsAFailure() throws Exception {
        try (StandIn server = new StandIn("src/test/server-data")) {
            List<String> got = new CopyOnWriteArrayList<>();
            // the test data answers book 4040's ad config with a gateway's error page
            BookAdServiceImpl.INSTANCE.queryAdConfig(4040L, new int[]{161001}, new CommonCallback<List<BookAdConfigBean>>() {
                @Override
                public void onSuccess(List<BookAdConfigBean> beans) {
                    got.add("ok " + beans);
                }

                @Override
                public void onFailed(int code, String msg) {
                    got.add("fail " + code + " " + msg);
                }
            });
            assertTrue(server.request("getReaderAdConfigByIds").contains("cbid=4040"));
            StandIn.await(() -> !got.isEmpty());
            assertEquals("[fail -1 response parse exception.]", got.toString());
        }
    }
}
