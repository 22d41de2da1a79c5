package com.reyun.utils;

/**
 * 
 *  SQLLITE数据库相关配置信息
 *
 */
public class ReYunSqlConst {
	
	/**
	 * 数据库日志tag
	 */
	public static final String TAG="SQLITE";
	
	/**
	 * DATABASENAME
	 */
	public static final String DATABASENAME = "reyunchannelsdk.db";
	
	/**
	 *DATABASE_VERSION
	 */
	public static final int DATABASE_VERSION = 1;
	
	/**
	 *TABLE_NAME
	 */
	public static final String TABLE_NAME="reyunchannelsdk_table";

}
