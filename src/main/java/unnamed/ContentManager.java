/*
 * Process-wide content catalog, held in the single instance and filled once by init from a
 * ContentStructure loaded through a StorageBackend. init keeps the localizer and image loader,
 * copies the root and default ids, then registers meta packs, SKUs, composers, scores, beat genres
 * and beats into LinkedHashMaps keyed by record id, by SKU string or by contained item id. The
 * getters only read those maps, and the localized and image getters pass a record's text or image
 * key to the stored transformers. init must run first, since before it every map is empty and both
 * transformers are unset.
 */
package unnamed;

import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;
import com.ellaro.autofugue.util.Transformer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContentManager {

	/**
	 * The sole instance; because the constructor is private, every caller shares these maps.
	 */
	public static final ContentManager instance = new ContentManager();
	
	/**
	 * Requires init to have registered a Sku under the root id, since that record's sku string is
	 * read directly and then compared with the argument.
	 */
	public static boolean isRootSku(String sku) {
		Identifier id = instance.rootId;
		Sku rootSku = instance.getSkuById(id);
		return rootSku.sku.equals(sku);
	}
	
	public final Identifier getDefaultComposerId() {
		return defaultComposerId;
	}
	
	/**
	 * The alias keys are each Sku's beat genre id and composer id; when several SKUs share one,
	 * the last one registered wins.
	 */
	public final Sku getSkuByAlias(Identifier id) {
		return (Sku)skusByAlias.get(id);
	}
	
	/**
	 * Hands the key to the localizer given to init and casts its result to String.
	 */
	public final String getLocalizedText(String id) {
		logger.verbose("getLocalizedText id="+id);
		return (String)localizer.apply(id);
	}
	
	/**
	 * compareAndSet lets only the first call through, and later calls log a warning and return.
	 * The flag is set before loading, so if loading throws IOException the error is logged, the
	 * maps stay empty and further calls are refused as well.
	 */
	public final void init(
			StorageBackend backend,
			Transformer localizer,
			Transformer imageLoader) {
		if(!initialized.compareAndSet(false, true)) {
			logger.warn("already initialized!");
			return;
		}
		logger.info("init");
		this.localizer = localizer;
		this.imageLoader = imageLoader;
		
		ContentStructure structure;
		try {
			logger.debug("getPersistedContentStructure");
			structure = new ContentStructureLoader().load(backend);
			if(structure == null) {
				throw new RuntimeException("CONTENT IS NULL");
			}
		} catch(IOException e) {
			logger.errorWithThrowable("failed to load content structure", e);
			return;
		}
		
		if(structure == null) {
			throw new RuntimeException("null structure");
		}
		
		// The defaults are copied before registering, so they stay set even if a duplicate id
		// later stops a register step with IllegalStateException.
		rootId = structure.getRootId();
		defaultComposerId = structure.getDefaultComposerId();
		defaultScoreId = structure.getDefaultScoreId();
		defaultGenreId = structure.getDefaultGenreId();
		defaultBeatId = structure.getDefaultBeatId();
		registerMetaPacks(structure.getMetaPacks());
		registerSkus(structure.getSkus());
		registerComposers(structure.getComposers());
		registerScores(structure.getScores());
		registerBeatGenres(structure.getBeatGenres());
		registerBeats(structure.getBeats());
	}
	
	public final Identifier getDefaultScoreId() {
		return defaultScoreId;
	}
	
	public final BeatGenre getBeatGenreByItemId(Identifier id) {
		return (BeatGenre)beatGenresByItemId.get(id);
	}
	
	public final Object getImage(String id) {
		logger.debug("getImage id="+id);
		return imageLoader.apply(id);
	}
	
	public final Identifier getDefaultGenreId() {
		return defaultGenreId;
	}
	
	public final Composer getComposerByItemId(Identifier id) {
		return (Composer)composersByItemId.get(id);
	}
	
	public final Identifier getDefaultBeatId() {
		return defaultBeatId;
	}
	
	public final MetaPack getMetaPackById(Identifier id) {
		return (MetaPack)metaPacksById.get(id);
	}
	
	/**
	 * Returns null for an unknown SKU string. For a known one it looks up the meta pack that lists
	 * that Sku's id, and that pack must exist, since its sku field is read without a check.
	 */
	public final String getContainingMetaPackSku(String sku) {
		logger.debug("getContainingMetaPackSku sku="+sku);
		
		String metaPackSku = null;
		Sku _sku = (Sku)skusBySku.get(sku);
		if(_sku != null) {
			Identifier skuId = _sku.id;
			MetaPack metaPack = (MetaPack)metaPacksByItemId.get(skuId);
			metaPackSku = metaPack.sku;
		}
		return metaPackSku;
	}
	
	public final Sku getSkuById(Identifier id) {
		return (Sku)skusById.get(id);
	}
	
	/**
	 * Plain SKUs are tried before meta packs, so a string used by both resolves to the Sku, and a
	 * string matching neither throws IllegalArgumentException. The description and image getters
	 * below follow the same order.
	 */
	public final String getLocalizedTitleForSku(String sku) {
		logger.debug("getLocalizedTitleForSku sku="+sku);
		
		String localized;
		
		Sku _sku = (Sku)skusBySku.get(sku);
		if(_sku == null) {
			MetaPack metaPack = (MetaPack)metaPacksBySku.get(sku);
			if(metaPack == null) {
				throw new IllegalArgumentException("Nonexistent sku: "+sku);
			}
			String titleId = metaPack.titleId;
			localized = getLocalizedText(titleId);
		} else {
			String titleId = _sku.titleId;
			localized = getLocalizedText(titleId);
		}
		return localized;
	}
	
	/**
	 * Copies the keys into a new ArrayList in registration order, which the LinkedHashMap keeps;
	 * changing the list leaves the catalog untouched.
	 */
	public final List getMetaPackIds() {
		Set keys = metaPacksById.keySet();
		return new ArrayList(keys);
	}
	
	public final Composer getComposerById(Identifier id) {
		return (Composer)composersById.get(id);
	}
	
	public final String getLocalizedDescriptionForSku(String sku) {
		logger.debug("getLocalizedDescriptionForSku sku="+sku);
		
		String localized;
		
		Sku _sku = (Sku)skusBySku.get(sku);
		if(_sku == null) {
			MetaPack metaPack = (MetaPack)metaPacksBySku.get(sku);
			if(metaPack == null) {
				throw new IllegalArgumentException("Nonexistent sku: "+sku);
			}
			String id = metaPack.descriptionId;
			localized = getLocalizedText(id);
		} else {
			String id = _sku.descriptionId;
			localized = getLocalizedText(id);
		}
		return localized;
	}
	
	public final List getSkuIds() {
		Set keys = skusById.keySet();
		return new ArrayList(keys);
	}
	
	public final Score getScoreById(Identifier id) {
		return (Score)scoresById.get(id);
	}
	
	public final Object getImageForSku(String sku) {
		logger.debug("getImageForSku sku="+sku);
		
		Object image;
		Sku _sku = (Sku)skusBySku.get(sku);
		if(_sku == null) {
			MetaPack metaPack = (MetaPack)metaPacksBySku.get(sku);
			if(metaPack == null) {
				throw new IllegalArgumentException("Nonexistent sku: "+sku);
			}
			String imageId = metaPack.imageId;
			image = getImage(imageId);
		} else {
			String imageId = _sku.imageId;
			image = getImage(imageId);
		}
		return image;
	}
	
	public final Beat getBeatById(Identifier id) {
		return (Beat)beatsById.get(id);
	}
	
	/**
	 * A group id is tried as a composer first, then as a beat genre, and an unknown id throws. The
	 * list returned is the one held by the record, not a copy.
	 */
	public final List getGroupSongs(Identifier groupId) {
		List songs;
		Composer composer = (Composer)composersById.get(groupId);
		if(composer != null) {
			songs = composer.itemIds;
		} else {
			BeatGenre genre = (BeatGenre)beatGenresById.get(groupId);
			if(genre == null) {
				throw new IllegalArgumentException("Nonexistent groupId: "+groupId);
			}
			songs = genre.itemIds;
		}
		return songs;
	}
	
	public final String getLocalizedBeatName(Identifier beatId) {
		logger.verbose("getLocalizedBeatName id="+beatId);
		
		// instance is this same object, because the constructor is private.
		Beat beat = instance.getBeatById(beatId);
		if(beat == null) {
			throw new IllegalArgumentException("Nonexistent beatId: "+beatId);
		}
		return getLocalizedText(beat.titleId);
	}
	
	public final String getLocalizedComposerName(Identifier composerId) {
		logger.verbose("getLocalizedComposerName id="+composerId);
		
		Composer composer = instance.getComposerById(composerId);
		if(composer == null) {
			throw new IllegalArgumentException("Nonexistent composerId: "+composerId);
		}
		return getLocalizedText(composer.nameId);
	}
	
	/**
	 * A composer wins over a genre with the same id; a composer yields its name key and a genre
	 * yields its title key.
	 */
	public final String getLocalizedGroupName(Identifier groupId) {
		logger.verbose("getLocalizedGroupName id="+groupId);
		
		String localized;
		Composer composer = instance.getComposerById(groupId);
		if(composer != null) {
			localized = getLocalizedText(composer.nameId);
		} else {
			BeatGenre genre = (BeatGenre)beatGenresById.get(groupId);
			if(genre == null) {
				throw new IllegalArgumentException("Nonexistent groupId: "+groupId);
			}
			localized = getLocalizedText(genre.titleId);
		}
		return localized;
	}
	
	/**
	 * Beats are searched before scores, so an id present in both names the beat.
	 */
	public final String getLocalizedItemName(Identifier songId) {
		logger.verbose("getLocalizedItemName id="+songId);
		
		String localized;
		Beat beat = instance.getBeatById(songId);
		if(beat != null) {
			localized = getLocalizedText(beat.titleId);
		} else {
			Score score = instance.getScoreById(songId);
			if(score == null) {
				throw new IllegalArgumentException("Nonexistent itemId: "+songId);
			}
			localized = getLocalizedText(score.titleId);
		}
		return localized;
	}
	
	/**
	 * The register methods call this before a put; a repeated key throws IllegalStateException and
	 * stops registration midway, keeping the entries already put.
	 */
	private static void checkNoDuplicate(Identifier id, Map map) {
		if(map.containsKey(id)) {
			throw new IllegalStateException("Duplicate ContentId: "+id);
		}
	}
	
	private void registerBeats(Beat[] beats) {
		for(int i=0; i<beats.length; i++) {
			Beat beat = beats[i];
			Identifier id = beat.id;
			checkNoDuplicate(id, beatsById);
			logger.debug("registring beat: "+id);
			beatsById.put(id, beat);
		}
	}
	
	/**
	 * Each listed item id is also mapped to its genre, and an item listed under two genres throws,
	 * so every item belongs to at most one genre.
	 */
	private void registerBeatGenres(BeatGenre[] beatGenres) {
		for(int i=0; i<beatGenres.length; i++) {
			BeatGenre genre = beatGenres[i];
			Identifier beatGenreId = genre.id;
			checkNoDuplicate(beatGenreId, beatGenresById);
			logger.debug("registring beatGenre: "+beatGenreId);
			beatGenresById.put(beatGenreId, genre);
			Iterator it = genre.itemIds.iterator();
			while(it.hasNext()) {
				Identifier beatId = (Identifier)it.next();
				checkNoDuplicate(beatId, beatGenresByItemId);
				beatGenresByItemId.put(beatId, genre);
			}
		}
	}
	
	/**
	 * Only the Sku id is checked for repeats, so a repeated SKU string or alias id replaces the
	 * earlier entry in its map. Each Sku is stored under both its beat genre id and its composer
	 * id as aliases.
	 */
	private void registerSkus(Sku[] skus) {
		for(int i=0; i<skus.length; i++) {
			Sku sku = skus[i];
			Identifier skuId = sku.id;
			
			checkNoDuplicate(skuId, skusById);
			skusById.put(skuId, sku);
			skusBySku.put(sku.sku, sku);
			skusByAlias.put(sku.beatGenreId, sku);
			skusByAlias.put(sku.composerId, sku);
		}
	}
	
	/**
	 * As with genres, each item id maps to exactly one composer, and listing an item under two
	 * composers throws.
	 */
	private void registerComposers(Composer[] composers) {
		for(int i=0; i<composers.length; i++) {
			Composer composer = composers[i];
			Identifier composerId = composer.id;
			checkNoDuplicate(composerId, composersById);
			logger.debug("registring composer: "+composerId);
			composersById.put(composerId, composer);
			Iterator it = composer.itemIds.iterator();
			while(it.hasNext()) {
				Identifier songId = (Identifier)it.next();
				checkNoDuplicate(songId, composersByItemId);
				composersByItemId.put(songId, composer);
			}
		}
	}
	
	/**
	 * Item ids and SKU strings are not checked here, so an item listed in two packs maps to the
	 * pack registered last.
	 */
	private void registerMetaPacks(MetaPack[] metaPacks) {
		for(int i=0; i<metaPacks.length; i++) {
			MetaPack pack = metaPacks[i];
			Identifier packId = pack.id;
			checkNoDuplicate(packId, metaPacksById);
			metaPacksById.put(packId, pack);
			metaPacksBySku.put(pack.sku, pack);
			Iterator it = pack.itemIds.iterator();
			while(it.hasNext()) {
				Identifier id = (Identifier)it.next();
				metaPacksByItemId.put(id, pack);
			}
		}
	}
	
	private void registerScores(Score[] scores) {
		for(int i=0; i<scores.length; i++) {
			Score score = scores[i];
			Identifier scoreId = score.id;
			checkNoDuplicate(scoreId, scoresById);
			logger.debug("registring score: "+scoreId);
			scoresById.put(scoreId, score);
		}
	}
	
	private ContentManager() {}
	
	private static final Logger logger = LoggerFactory.getLogger(ContentManager.class);
	
	private final AtomicBoolean initialized = new AtomicBoolean(false);
	
	private Identifier rootId;
	private Identifier defaultComposerId;
	private Identifier defaultScoreId;
	private Identifier defaultGenreId;
	private Identifier defaultBeatId;
	/**
	 * Both are supplied by init and called by the localized and image getters with a text key or
	 * an image key.
	 */
	private Transformer localizer;
	private Transformer imageLoader;
	
	/**
	 * Secondary indexes by SKU string, alias id or contained item id, which the register methods
	 * fill alongside the id maps.
	 */
	private final LinkedHashMap metaPacksBySku = new LinkedHashMap();
	private final LinkedHashMap skusBySku = new LinkedHashMap();
	private final LinkedHashMap metaPacksByItemId = new LinkedHashMap();
	private final LinkedHashMap skusByAlias = new LinkedHashMap();
	private final LinkedHashMap beatGenresByItemId = new LinkedHashMap();
	private final LinkedHashMap composersByItemId = new LinkedHashMap();
	
	/**
	 * Primary maps keyed by each record's own id; insertion order sets the order that
	 * getMetaPackIds and getSkuIds return.
	 */
	private final LinkedHashMap metaPacksById = new LinkedHashMap();
	private final LinkedHashMap skusById = new LinkedHashMap();
	private final LinkedHashMap composersById = new LinkedHashMap();
	private final LinkedHashMap scoresById = new LinkedHashMap();
	private final LinkedHashMap beatGenresById = new LinkedHashMap();
	private final LinkedHashMap beatsById = new LinkedHashMap();
}
