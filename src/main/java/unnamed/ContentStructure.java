/*
 * Holds one loaded content snapshot: typed arrays of meta packs, SKUs, beat genres, beats,
 * composers and scores, a revision and sequence number, a root id and four default ids.
 * ContentManager.init reads it through the getters, and every array getter hands back a fresh
 * copy, so callers cannot replace or reorder the stored elements. equals and hashCode cover all
 * thirteen fields and compare the arrays element by element.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class ContentStructure {
	public ContentStructure(
		int revision, 
		int sequence,
		List _metaPacks, 
		List _skus, 
		List _genres, 
		List _beats, 
		List _composers, 
		List _scores, 
		Identifier rootId,
		Identifier defaultGenreId,
		Identifier defaultBeatId,
		Identifier defaultComposerId,
		Identifier defaultScoreId) {
		
		this.revision = revision;
		this.sequence = sequence;
		// toArray with a zero-length typed array allocates a new array of that type, so later
		// changes to the passed lists do not reach this object. Each list must be non-null, and an
		// element of another type throws ArrayStoreException.
		this.metaPacks = (MetaPack[])_metaPacks.toArray(new MetaPack[0]);
		this.skus = (Sku[])_skus.toArray(new Sku[0]);
		this.beatGenres = (BeatGenre[])_genres.toArray(new BeatGenre[0]);
		this.beats = (Beat[])_beats.toArray(new Beat[0]);
		this.composers = (Composer[])_composers.toArray(new Composer[0]);
		this.scores = (Score[])_scores.toArray(new Score[0]);
		this.rootId = rootId;
		this.defaultGenreId = defaultGenreId;
		this.defaultBeatId = defaultBeatId;
		this.defaultComposerId = defaultComposerId;
		this.defaultScoreId = defaultScoreId;
	}
	
	@Override
	public final  boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		if(o == null) {
			return false;
		}
		if(this.getClass() != o.getClass()) {
			return false;
		}
		ContentStructure other = (ContentStructure)o;
		// Arrays.equals calls each element's equals, so beats, scores, genres and composers match
		// by id alone, while meta packs compare every field.
		if(!Arrays.equals(beatGenres, other.beatGenres)) {
			return false;
		}
		if(!Arrays.equals(skus, other.skus)) {
			return false;
		}
		if(!Arrays.equals(beats, other.beats)) {
			return false;
		}
		if(!Arrays.equals(composers, other.composers)) {
			return false;
		}
		if(!Arrays.equals(metaPacks, other.metaPacks)) {
			return false;
		}
		if(!Arrays.equals(scores, other.scores)) {
			return false;
		}
		if(sequence != other.sequence) {
			return false;
		}
		if(defaultBeatId == null) {
			if(other.defaultBeatId != null) {
				return false;
			}
		} else if(!defaultBeatId.equals(other.defaultBeatId)) {
			return false;
		}
		if(defaultGenreId == null) {
			if(other.defaultGenreId != null) {
				return false;
			}
		} else if(!defaultGenreId.equals(other.defaultGenreId)) {
			return false;
		}
		if(defaultComposerId == null) {
			if(other.defaultComposerId != null) {
				return false;
			}
		} else if(!defaultComposerId.equals(other.defaultComposerId)) {
			return false;
		}
		if(defaultScoreId == null) {
			if(other.defaultScoreId != null) {
				return false;
			}
		} else if(!defaultScoreId.equals(other.defaultScoreId)) {
			return false;
		}
		if(rootId == null) {
			if(other.rootId != null) {
				return false;
			}
		} else if(!rootId.equals(other.rootId)) {
			return false;
		}
		if(revision != other.revision) {
			return false;
		}
		return true;
	}
	
	public final BeatGenre[] getBeatGenres() {
		// Arrays.copyOf makes a shallow copy: the array is new, but the records in it are shared
		// with this object.
		return (BeatGenre[])Arrays.copyOf(beatGenres, beatGenres.length);
	}
	
	public final Beat[] getBeats() {
		return (Beat[])Arrays.copyOf(beats, beats.length);
	}
	
	public final Composer[] getComposers() {
		return (Composer[])Arrays.copyOf(composers, composers.length);
	}
	
	public final MetaPack[] getMetaPacks() {
		return (MetaPack[])Arrays.copyOf(metaPacks, metaPacks.length);
	}
	
	public final Score[] getScores() {
		return (Score[])Arrays.copyOf(scores, scores.length);
	}
	
	public final Sku[] getSkus() {
		return (Sku[])Arrays.copyOf(skus, skus.length);
	}
	
	public final Identifier getRootId() {
		return rootId;
	}
	
	public final Identifier getDefaultComposerId() {
		return defaultComposerId;
	}
	
	public final Identifier getDefaultScoreId() {
		return defaultScoreId;
	}
	
	public final Identifier getDefaultGenreId() {
		return defaultGenreId;
	}
	
	public final Identifier getDefaultBeatId() {
		return defaultBeatId;
	}
	
	@Override
	public final int hashCode() {
		// Folds in the same fields as equals, in the same order, with a null id adding 0, so equal
		// snapshots hash alike; int overflow simply wraps. With every array empty, Arrays.hashCode
		// gives 1 for each, so the hash goes 1*31+1 = 32, then 32*31+1 = 993.
		int hash = 1;
		hash = hash * 31 + Arrays.hashCode(beatGenres);
		hash = hash * 31 + Arrays.hashCode(skus);
		hash = hash * 31 + Arrays.hashCode(beats);
		hash = hash * 31 + Arrays.hashCode(composers);
		hash = hash * 31 + Arrays.hashCode(metaPacks);
		hash = hash * 31 + Arrays.hashCode(scores);
		hash = hash * 31 + sequence;
		int h2;
		if(defaultBeatId == null) {
			h2 = 0;
		} else {
			h2 = defaultBeatId.hashCode();
		}
		hash = hash * 31 + h2;
		if(defaultGenreId == null) {
			h2 = 0;
		} else {
			h2 = defaultGenreId.hashCode();
		}
		hash = hash * 31 + h2;
		if(defaultComposerId == null) {
			h2 = 0;
		} else {
			h2 = defaultComposerId.hashCode();
		}
		hash = hash * 31 + h2;
		if(defaultScoreId == null) {
			h2 = 0;
		} else {
			h2 = defaultScoreId.hashCode();
		}
		hash = hash * 31 + h2;
		h2 = 0;
		if(rootId != null) {
			h2 = rootId.hashCode();
		}
		hash = hash * 31 + h2;
		hash = hash * 31 + revision;
		return hash;
	}
	
	final MetaPack[] metaPacks;
	final Sku[] skus;
	final BeatGenre[] beatGenres;
	final Beat[] beats;
	final Composer[] composers;
	final Score[] scores;
	final int revision;
	final int sequence;
	final Identifier rootId;
	final Identifier defaultGenreId;
	final Identifier defaultBeatId;
	final Identifier defaultComposerId;
	final Identifier defaultScoreId;
}
