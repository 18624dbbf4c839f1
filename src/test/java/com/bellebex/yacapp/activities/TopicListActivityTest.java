package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.yacapp.AppTestCase;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.domain.WareDomain;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import static com.bellebex.yacapp.ViewFinder.clickItem;
import static com.bellebex.yacapp.ViewFinder.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class TopicListActivityTest extends AppTestCase {

	/** A topic from the home page shows its name and blocks of wares; a tapped ware opens its product screen. */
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
		// 热门洗车: the 洗车打蜡 row drawn again for 精致洗车, here with no full price and no cover, keeps neither of 洗车打蜡's
		View row = (View) findText(blocks, "洗车打蜡").getParent();
		ListView list = (ListView) row.getParent();
		((WareDomain) list.getAdapter().getItem(1)).ware_full_price = null;
		((WareDomain) list.getAdapter().getItem(1)).cover_img = null;
		list.getAdapter().getView(1, row, list);
		assertEquals("", ((TextView) row.findViewById(R.id.home_ware_item_full_price_tv)).getText().toString());
		assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.home_ware_item_img)));
	}
}
