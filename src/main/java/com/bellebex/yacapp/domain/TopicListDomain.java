/*
 * Describes a topic by status, header image and its id, name, topic id and list of blocks.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

public class TopicListDomain implements Serializable {
	public String status;
	public Picture header_img;
	public List<TopicBlockDomain> topic_blocks;
	public String topic_name;
	public Long topic_id;
	public Long header_img_id;
}
