package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.view.View;

import com.bellebex.yacapp.AppTestCase;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Location;

import org.junit.Test;

import static com.bellebex.yacapp.ViewFinder.clickItem;
import static com.bellebex.yacapp.ViewFinder.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class TopicListActivityTest extends AppTestCase {

	/** J5: a topic from the home page shows its name and blocks of wares; a tapped ware opens its product screen. */
	@Test
	public void showsTopicBlocks() throws Exception {
		Location location = new Location();
		location.name = "天安门广场";
		location.latitude = 39.9055;
		location.longitude = 116.3976;
		final TopicListActivity screen = start(TopicListActivity.class,
				new Intent().putExtra("topic_id", 1L).putExtra("location", location));
		waitFor(() -> "春季养车专题".equals(text(screen, R.id.actionbar_title_tv)));
		View blocks = screen.findViewById(R.id.topic_ware_linearlayout);
		assertNotNull(findText(blocks, "热门洗车"));   // list block
		assertNotNull(findText(blocks, "美容养护"));   // grid block
		assertNotNull(findText(blocks, "玻璃镀膜"));

		clickItem(findText(blocks, "精致洗车"));
		Intent ware = next(screen);
		assertEquals(CommodityActivity.class.getName(), ware.getComponent().getClassName());
		assertEquals(302L, ware.getLongExtra("ware_id", 0));
		assertEquals("天安门广场", ((Location) ware.getSerializableExtra("location")).name);
	}
}
