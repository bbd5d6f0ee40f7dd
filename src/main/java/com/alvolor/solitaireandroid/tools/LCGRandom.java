package com.alvolor.solitaireandroid.tools;

import java.util.List;
import java.util.Vector;

/**
 * Class that contains random generator method |
 * <p>
 * this can be replaces with Java linear congruential generator 
 * </p>
 *
 */
public final class LCGRandom
{
	private long seed;
	
	/**
	 * Constructor with custom seed
	 * @param aSeed
	 */
	public LCGRandom(long aSeed)
	{
		setSeed(aSeed);
	}
	
	/**
	 * Get next value from random generator
	 * @return (int) seed : current seed in use
	 */
	public int getNext()
	{
		// The seed stays in [0, 2^30). MULTIPLIER times seed stays below about 1.2e18, so the long
		// does not overflow. The same seed always gives the same sequence.
		long MODULUS = 1 << 30;
		long MULTIPLIER = 1103515245;
		long INCREMENT = 12345;
		
		// For example, seed 0 becomes 12345.
		seed = (MULTIPLIER * seed + INCREMENT) % MODULUS;
		
		return (int)seed;
	}
	
	/**
	 * Get a random order of the integers from 0 to count - 1 | 
	 * @param (int) count
	 * @return list of (int) 
	 */
	public List<Integer> getRandomIntegerList(int count)
	{
		Vector<Integer> source = new Vector<Integer> (count);
		Vector<Integer> results = new Vector<Integer> (count);
		int current;
		int index;
		
		// populate with increasing integers
		for (int i = 0; i < count; ++i) {
			source.add(Integer.valueOf(i));
		}
		
		// non repeating pick of the integers
		for (current = 0; current < count && source.size() > 0; ++current) {
			// Each pick is removed from source, so no value repeats. A count of 0 gives an empty
			// list.
			index = getNext(source.size());
			results.add(source.get(index));
			source.remove(index);
		}
				
		return results;
	}
	
	/**
	 * Set the seed, limits the seed to 1073741824
	 * @param value
	 */
	public void setSeed(long value)
	{
		// Negative seeds behave like their absolute value, so -5 and 5 give the same sequence.
		seed = Math.abs(value) % (1 << 30);
	}
	
	public int getNext(int count)
	{
		long MODULUS = 1 << 30;
		long MULTIPLIER = 1103515245;
		long INCREMENT = 12345;
		
		seed = (MULTIPLIER * seed + INCREMENT) % MODULUS;
		
		// Maps the result to [0, count). A count of 0 throws ArithmeticException.
		return (int)(seed % count);
	}
}
