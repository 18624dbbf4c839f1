/*
 * Holds one page of user evaluations with paging counters: current page, page count, page size and
 * total size.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

public class ServiceCommentList implements Serializable {

	public Integer cur_page;    
    public Integer total_page;    
    public Integer page_size;  
    public Integer total_size;  
    public List<UserEvaluation> items;  
}
