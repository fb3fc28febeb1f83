package com.garlalin.framework.util;

import java.util.List;

/**
 * One page of a query: its rows, the page number (from 1), the page size and the total count.
 */
public class Page {

	private List list;
	private int currentPage;
	private int pageSize;
	private int count;
	private int maxPage;
	private int prePage;
	private int nextPage;

	public Page() {
	}

	public Page(List list, int currentPage, int pageSize, int count) {
		this.list = list;
		// pageSize and currentPage must be set before setCount, which divides by one and
		// recomputes the neighbours of the other.
		this.pageSize = pageSize;
		this.currentPage = currentPage;
		setCount(count);
	}

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		// prePage never drops below 1. nextPage stays on the last page, and is 1 when there are no
		// rows.
		this.prePage = currentPage > 1 ? currentPage - 1 : 1;
		this.nextPage = currentPage < maxPage ? currentPage + 1 : Math.max(maxPage, 1);
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
		setCount(count);
	}

	public int getCount() {
		return count;
	}

	/** Sets the total and derives the last page and the neighbours of the current one. */
	public void setCount(int count) {
		this.count = count;
		// Rounds up: 45 rows of 20 give 3 pages, and 0 rows give 0. A page size of 0 or less gives
		// 1 page.
		this.maxPage = pageSize > 0 ? (count + pageSize - 1) / pageSize : 1;
		setCurrentPage(currentPage);
	}

	public int getMaxPage() {
		return maxPage;
	}

	/**
	 * Leaves prePage and nextPage as they were.
	 */
	public void setMaxPage(int maxPage) {
		this.maxPage = maxPage;
	}

	public int getPrePage() {
		return prePage;
	}

	public void setPrePage(int prePage) {
		this.prePage = prePage;
	}

	public int getNextPage() {
		return nextPage;
	}
}
