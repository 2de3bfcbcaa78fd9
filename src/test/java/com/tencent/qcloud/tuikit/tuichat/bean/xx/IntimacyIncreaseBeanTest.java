/*
 * Round-trips a notice through Java object serialization and reads back the nested reward's name,
 * so both the notice and its Reward type must be serializable.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.xx;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;

import org.junit.Test;

/** An intimacy notice with its rewards can be put into an intent, so it survives serialization whole. */
public class IntimacyIncreaseBeanTest {

    @Test
    public void aNoticeWithRewardsIsSerialized() throws Exception {
        IntimacyIncreaseBean.Reward reward = new IntimacyIncreaseBean.Reward();
        reward.setName("好感碎片");
        IntimacyIncreaseBean bean = new IntimacyIncreaseBean();
        bean.setText("你和Alice的好感度+1");
        bean.setRewards(Collections.singletonList(reward));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // writeObject throws NotSerializableException if the bean or a reward it reaches is
            // not Serializable, which fails the test here.
            out.writeObject(bean);
        }
        IntimacyIncreaseBean read = (IntimacyIncreaseBean) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Reading the reward's name back shows that the list arrived with its element.
        assertEquals("好感碎片", read.getRewards().get(0).getName());
    }
}
