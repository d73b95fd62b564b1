/*
 * Solves the matrix-chain ordering problem by dynamic programming when constructed. For lastIndex
 * matrices with dimensions given by dims, cost[i][j] holds the least scalar multiplications for
 * matrices i to j (1-based), and split[i][j] holds the best split point.
 */
package com.ellaro.autofugue.engine;

import java.lang.reflect.Array;

public final class MatrixChainOrder
{
	/**
	 * Row and column 0 are unused because matrices are numbered from 1.
	 */
	private int[][] cost;
	private int lastIndex;
	private int[][] split;

	public MatrixChainOrder(int[] dims)
	{
		lastIndex = (dims.length - 1);
		int[] costDims = new int[2];
		costDims[0] = (1 + lastIndex);
		costDims[1] = (1 + lastIndex);
		this.cost = ((int[][])Array.newInstance(Integer.TYPE, costDims));
		int[] splitDims = new int[2];
		splitDims[0] = (1 + lastIndex);
		splitDims[1] = (1 + lastIndex);
		this.split = ((int[][])Array.newInstance(Integer.TYPE, splitDims));
		fillTables(dims);
	}

	// Dynamic programming over chain lengths: minimal multiplication cost and best split point
	private void fillTables(int[] dims)
	{
		for (int i = 1; i <= lastIndex; i++)
			cost[i][i] = 0;
		// Shorter chains are finished first, so every subchain cost read below is already final.
		for (int chainLength = 2; chainLength <= lastIndex; chainLength++)
		{
			for (int start = 1; start <= -chainLength + (1 + lastIndex); start++)
			{
				int end = start + chainLength - 1;
				cost[start][end] = Integer.MAX_VALUE;
				for (int splitPoint = start; splitPoint < end; splitPoint++)
				{
					// For dims {10, 30, 5, 60}, splitting 1..3 at 2 costs 1500 + 0 + 3000 = 4500,
					// which beats 0 + 9000 + 18000 = 27000 for a split at 1.
					int product = dims[(start - 1)] * dims[splitPoint] * dims[end];
					int currentCost = cost[start][end];
					int leftCost = cost[start][splitPoint];
					int rightCost = cost[(splitPoint + 1)][end];
					int totalCost = leftCost + rightCost + product;
					if (totalCost < currentCost)
					{
						cost[start][end] = totalCost;
						split[start][end] = splitPoint;
					}
				}
			}
		}
	}
}
