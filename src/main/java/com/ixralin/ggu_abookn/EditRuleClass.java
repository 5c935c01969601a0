/*
 * A plain holder for one semester's attendance-edit period as six public strings. The constructor
 * sets them in order, with no check or parsing, so the dates stay in whatever text form the caller
 * passes.
 */
package com.ixralin.ggu_abookn;

// 학기별 출결 수정 기간
public class EditRuleClass {
	public String sugang_semester_num;
	public String current_modify_date_num;
	public String modify_start_date;
	public String modify_end_date;
	public String modify_sugang_start_date;
	public String modify_sugang_end_date;

	/**
	 * The arguments follow field order. Since all six are String, two swapped dates still compile
	 * without any warning.
	 */
	public EditRuleClass(String sugang_semester_num, String current_modify_date_num, String modify_start_date,
			String modify_end_date, String modify_sugang_start_date, String modify_sugang_end_date)
	{
		this.sugang_semester_num = sugang_semester_num;
		this.current_modify_date_num = current_modify_date_num;
		this.modify_start_date = modify_start_date;
		this.modify_end_date = modify_end_date;
		this.modify_sugang_start_date = modify_sugang_start_date;
		this.modify_sugang_end_date = modify_sugang_end_date;
	}
}
