/*
 * Describes one block of a topic: its id, name, owning topic id, wares, position number and block
 * type.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

public class TopicBlockDomain implements Serializable {

	public Long block_id;
	public String block_name;
	public Long topic_id;
	public List<WareDomain> block_wares;
	public Integer index_no;
	public String block_type;
}
