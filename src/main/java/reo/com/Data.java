/*
 * Holds the game's fixed tuning tables as public static arrays with no methods. Each array is read
 * by index, so rows that share an index across tables must stay aligned. The four seven-row tables
 * (body, attack point, life, plus the values in the wave table) all cover indices 0 to 6. The
 * 30-entry count table and the 30-row wave table also match in length.
 */
package reo.com;

public class Data {//游戏数据类
	
	/**
	 * Five cooldown values. Adding a magic needs a new entry here, or indexing by that magic's
	 * number goes out of bounds.
	 */
	public static long[] magicColdTime = new long[] { 6000,9000,15000,10000,9000 };//可用魔法的冷却时间
																					
	/**
	 * Six rows of four ascending costs, one step per column. For example, row 2 rises 200, 500,
	 * 1100, 2300. Keep each row at four entries so every column index stays valid.
	 */
	public static int[][] learnMagicNeed = { 
											{ 0, 100, 400, 1000 },
											{ 100, 250, 600, 1400 },
											{ 200, 500, 1100, 2300 },
											{ 150, 350, 900, 1900 },
											{ 140, 320, 750, 1600 },
											{ 300, 700, 1500, 3500 } };// 学习魔法所需的资金
	/**
	 * Seven rows of four offsets, row order matching enemyAtkPoint and enemyLife. Most of the
	 * first two values are negative and larger in size than the last two.
	 */
	public static int[][] enemyBody = new int[][] { { -14, -58, 15, -10 },
													{ -25, -70, 19, -7 },
													{ -19, -83,	23, -6 },
													{ -30, -105, 25, -13 },
													{ -32, -138, 29, -20 },
													{ -25, -94, 18, -8 },
													{ -40, -110, 25, -17 } };// 敌人的身体范围
	/**
	 * Seven coordinate pairs, one per row of enemyBody. The second value is negative in every row.
	 */
	public static int[][] enemyAtkPoint = new int[][] { { 25, -70 },
														{ 17, -73 },
														{ 22, -89 },
														{ 10, -100 },
														{ 37, -42 },
														{ 23, -24 },
														{ 44, -110 } };// 敌人的攻击点
	/**
	 * Seven starting life values in the same row order as enemyBody. Rows 3 and 6 hold 1000; the
	 * others are 40 or 80.
	 */
	public static int[] enemyLife = new int[] { 40, 80, 80, 1000, 80, 40, 1000 };// 敌人的生命
	/**
	 * Thirty entries that never decrease, running from 1 up to 4, one per row of the enemy table.
	 */
	public static int[] taiNum = new int[] { 1, 1, 2, 2, 2,
						1, 1, 2, 2, 2,
						3, 3, 3, 3, 3,
						3, 3, 3, 3, 3,
						4, 4, 4, 4, 4,
						4, 4, 4, 4, 4
						};
	/**
	 * Thirty rows of different lengths. Every value lies between 0 and 6, so each one is a valid
	 * index into the seven-row enemy tables above.
	 */
	public static int[][] enemy = new int[][] { 
			                                    {0, 0, 0 },
				                                {0, 0, 1, 0, 1 },
			                                    {0, 0, 0, 1, 1, 0, 1, 0, 1 },
			                                    {0, 0, 1, 1, 0, 1, 2, 1, 1, 0, 0, 2 },
			                                    {6, 2, 1, 1, 2, 0, 4, 1, 1, 0, 5, 1, 2, 1, 4, 1 },
			                                    {0, 5, 0, 1, 0 },
			                                    {2, 1, 1, 0, 5, 1, 0, 5, 0, 1, 0 },
			                                    {2, 1, 2, 1, 5, 1, 0, 1, 5, 1, 2, 1, 4, 1 },
			                                    {0, 5, 1, 0, 4, 0, 1, 2, 1, 2, 3, 1, 5, 5, 1 },
			                                    {0, 2, 1, 4, 2, 6, 1, 5, 2, 1, 0 },
			                                    {1, 5, 1, 0, 1, 2, 2, 0, 1, 0, 1, 4 },
			                                    {2, 2, 4, 4, 1, 1, 2, 5, 1, 4, 4, 1, 2, 1 },
			                                    {0, 1, 1, 1, 2, 2, 4, 1, 1, 2, 0, 1, 1, 2, 4, 5, 5, 5 },
			                                    {4, 5, 5, 0, 0, 1, 2, 2, 1, 1, 2, 4, 5, 5, 1 },
			                                    {6, 0, 0, 1, 2, 4, 5, 5, 0, 0, 1, 1, 5, 5, 0, 1, 2 },
			                                    {0, 1, 1, 1, 2, 5, 1, 2, 4, 5, 5, 1 },
			                                    {0, 0, 1, 2, 4, 1, 1, 2, 4, 1, 1, 2, 4, 5, 5 },
			                                    {1, 1, 2, 2, 1, 4, 5, 5, 2, 4, 0, 0, 1, 2 },
			                                    {0, 0, 1, 2, 4, 5, 5, 0, 0, 1, 1, 4, 5, 2 },
			                                    {6, 4, 5, 5, 5, 0, 0, 1, 2, 3, 1, 5, 5, 1 },
			                                    {6, 1, 1, 2, 2, 1, 4, 5, 5, 1, 4, 5, 0, 0 },
			                                    {6, 0, 0, 1, 5, 5, 5, 2, 5, 5, 4, 2 },
			                                    {3, 0, 1, 2, 4, 5, 5, 4, 5, 5, 1, 2, 1, 0 },
			                                    {3, 1, 2, 5, 4, 5, 5, 2, 1, 4, 5, 4, 5, 5, 1, 5, 4, 4 },
			                                    {3, 6, 0, 1, 1, 0, 2, 4, 5, 5, 2, 0, 0, 0, 1, 2, 2 },
			                                    {6, 0, 0, 1, 2, 1, 4, 5, 5, 5, 4, 5, 5, 5 },
			                                    {6, 1, 1, 2, 2, 4, 5, 4, 2, 2, 5, 5, 1, 4, 1, 1, 2 },
			                                    {3, 2, 1, 0, 0, 2, 4, 4, 5, 5, 4, 1, 0, 1, 2 },
			                                    {3, 1, 1, 2, 2, 0, 4, 4, 5, 5, 1, 0, 0, 1, 1, 0, 0, 1, 5, 4 },
			                                    {3, 6, 1, 1, 0, 0, 2, 4, 5, 5, 0, 0, 1, 1, 2, 1, 2, 4, 5, 5 }
	                                          };
}
