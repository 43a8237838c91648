/*
 * Picks one added object at random, with a chance proportional to its weight.
 */
package jp.obbeza.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * <pre>
 * 確率付きランダムクラス
 * </pre>
 */
public class WeightedRandom<T> {
	private List<WeightedObject<T>> mList = new ArrayList<WeightedObject<T>>();
	
	private static class WeightedObject<T>{
		T		object	= null;
		int 	weight	= 1;
		
		public 	WeightedObject(T obj, int w){
			object	= obj;
			weight	= w;
		}
	}
	
	public void add(T obj, int weight) {
		// Zero is accepted. Such an object is never chosen.
		if ( weight < 0 ) {
			throw new IllegalArgumentException();
		}
		mList.add(new WeightedObject<T>(obj, weight));
	}
	
	public T choice() {
		T obj = null;
		
		int wholeWeight = getWeightSum();
		Random rand = new Random();
		
		try {
			// Walks the list and subtracts each weight until r falls inside one. For weights A=1
			// and B=3, the sum is 4. r=0 picks A, and r=2 becomes 1 after A, which is less than 3,
			// so it picks B.
			int r = rand.nextInt(wholeWeight);
			for ( int i = 0; i < mList.size(); i++) {
				WeightedObject<T> temp = mList.get(i);
				if ( r < temp.weight ) {
					obj = temp.object;
					break;
				}
				else {
					r -= temp.weight;
				}
			}
		}
		catch ( IllegalArgumentException e ) {
			// 重みの合計が0の場合はnullを返す
		}
		
		return obj;
	}
	
	public int getWeightSum() {
		int wholeWeight = 0;
		for ( WeightedObject<T> temp : mList ) {
			wholeWeight += temp.weight;
		}
		return wholeWeight;
	}
}
