/*
 * Decides whether a MultiTrack uses any premium content. It checks clip filters, clip transitions,
 * clip canvas presets, audio-track addons and design-track text and sticker addons, in that order,
 * and skips later categories once one reports true. Each item check either looks the item up in
 * preset data by name or reads a preset object stored in a layer's option map, then asks
 * isPremium. The list helpers finish their loop but stop calling the item check after the first
 * hit.
 */
package com.privodex.av.multitrack;

import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.preset.filter.FilterPresetItem;
import com.privodex.preset.letter.LetterTextAnimationPresetData;
import com.privodex.preset.letter.LetterTextAnimationPresetItem;
import com.privodex.preset.sticker.StickerManager;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.preset.transition.TransitionPresetData;
import com.privodex.preset.transition.TransitionPresetItem;

import java.util.List;

public class MultiTrackPremiumChecker {

	public static boolean hasPremiumItemCheckWithMultiTrack(MultiTrack multiTrack) {
		
		boolean isPremium = false;
		
		// Each later check runs only while no earlier check has found a premium item.
		if(!isPremium) { isPremium = hasPremiumItemCheckFilterWithClips(multiTrack.getClips()); }
		if(!isPremium) { isPremium = hasPremiumItemCheckTransitionWithClips(multiTrack.getClips()); }
		if(!isPremium) { isPremium = hasPremiumItemCheckCanvasWithClips(multiTrack.getClips()); }
		// Music addons report premium status themselves; no preset lookup is made.
		if(!isPremium) { isPremium = hasPremiumItemCheckMusicWithMusicAddons(multiTrack.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO).getAddons()); }				
		if(!isPremium) { isPremium = hasPremiumItemCheckTextWithVideoAddons(multiTrack.getAddonTrackGroup(AddonTrackGroup.Type.DESIGN).getAddons()); }

		return isPremium;
	}

	public static boolean hasPremiumItemCheckMusicWithMusicAddons(List<Addon> items) {
		boolean has = false;
		int size = items.size();
		for (int i=0; i<size; i++) {
			if(!has) has = hasPremiumItemCheckMusicWithMusicAddon(items.get(i));
		}
		return has;
	}
	
	public static boolean hasPremiumItemCheckMusicWithMusicAddon(Addon item) {
		if (item instanceof MusicAddon) {
			MusicAddon addon = (MusicAddon) item;
			if ( addon != null ) {
				return addon.isPremium();
			}
		}
		return false;
	}
	
	
	public static boolean hasPremiumItemCheckTransitionWithClips(List<Clip> clips) {
		boolean has = false;
		int size = clips.size();
		for (int i=0; i<size; i++) {
			Clip clip = clips.get(i);
			if(!has) has = hasPremiumItemCheckTransitionWithClip(clip);
		}
		return has;
	}
	
	public static boolean hasPremiumItemCheckTransitionWithClip(Clip clip) {
		
    	// A clip without a transition, or whose transition is not found by category and name in
    	// TransitionPresetData, counts as not premium.
    	if (clip.hasTransition()) {
    		TransitionPresetData presetData = TransitionPresetData.data();
    		TransitionPresetItem transitionPresetItem = presetData.getItem(clip.getTransition().getCategoryName(), clip.getTransition().getName());
    		if ( transitionPresetItem != null ) {
    			if (transitionPresetItem.isPremium()) {
    				return true;
    			}        			
    		}
    	}
    	return false;
	}
	
	
	public static boolean hasPremiumItemCheckFilterWithClips(List<Clip> clips) {
		boolean has = false;
		int size = clips.size();
		for (int i=0; i<size; i++) {
			Clip clip = clips.get(i);
			if(!has) has = hasPremiumItemCheckFilterWithClip(clip);
		}
		return has;
	}

	public static boolean hasPremiumItemCheckFilterWithClip(Clip clip) {
		boolean has = false;
    	// Only INPUT layers are examined. A layer whose type contains "filter-preset" must carry a
    	// FilterPresetItem object under "filter-preset-object", and a missing object counts as not
    	// premium.
    	if (clip.getLayers(Layer.Location.INPUT).size() > 0 ) {
    		List<Layer> layers = clip.getLayers(Layer.Location.INPUT);
    		
    		int layersSize = layers.size();
        	for (int j=0; j<layersSize; j++) {
        		Layer layer = layers.get(j);
        		
        		 if(layer.getType().contains("filter-preset")) {
        			 FilterPresetItem item = (FilterPresetItem) layer.getOptionMap().get("filter-preset-object");
        			 if(item != null) {
        				 if(item.isPremium()) {
        					 return true;
        				 }
        			 }
        		 }
        	}
    	}
    	return has;
	}


	/**
	 * Each addon goes through the text check and then the sticker check; the instanceof tests mean
	 * at most one of them can apply.
	 */
	public static boolean hasPremiumItemCheckTextWithVideoAddons(List<Addon> items) {
		boolean has = false;
		int size = items.size();
		for (int i=0; i<size; i++) {
			if(!has) has = hasPremiumItemCheckTextWithVideoAddon(items.get(i));
			if(!has) has = hasPremiumItemCheckStickerWithVideoAddon(items.get(i));
		}
		return has;
	}

	public static boolean hasPremiumItemCheckTextWithVideoAddon(Addon item) {
		if(item instanceof TextAddon) {
			TextAddon textAddon = (TextAddon) item;
			// The animation name is taken from the letter text's animation item and then looked up
			// in LetterTextAnimationPresetData; an unknown name counts as not premium.
			String animationName = textAddon.getLetterText().getValue().getAnimationItem().getName();
			
			LetterTextAnimationPresetData data = LetterTextAnimationPresetData.data();
			LetterTextAnimationPresetItem animationItem = data.getItem(animationName);
			if( animationItem != null ){
				if ( animationItem.isPremium() ) {
					return true;
				}
			}
		}
		return false;
	}
		
	public static boolean hasPremiumItemCheckStickerWithVideoAddon(Addon item) {
		if(item instanceof StickerAddon) {
			StickerAddon stickerAddon = (StickerAddon) item;

        	// The sticker preset is found by addon name through StickerManager; an unknown name
        	// counts as not premium.
        	StickerPresetItem stickerItem = StickerManager.manager().getStickerPreset(stickerAddon.getName());
        	if ( stickerItem != null && stickerItem.isPremium() ) {
                return true;
        	}
		}
		return false;
	}
	
	
	public static boolean hasPremiumItemCheckCanvasWithClips(List<Clip> clips) {
		boolean has = false;
		int size = clips.size();
		for (int i=0; i<size; i++) {
			Clip clip = clips.get(i);
			if(!has) has = hasPremiumItemCheckCanvasWithClip(clip);
		}
		return has;
	}

	public static boolean hasPremiumItemCheckCanvasWithClip(Clip clip) {
		// Only an operation layer whose type contains "canvas" is checked, and its "canvas-preset"
		// entry is cast to a ColorPresetItem object rather than read as the string the migrator
		// rewrites.
		Layer layer = clip.getOperationLayer();	
		if ( layer != null ) {
	        if ( layer.getType().contains("canvas")) {
	        	
	    		if ( layer.getOptionMap().containsKey("canvas-preset")) {
	            	ColorPresetItem preset = (ColorPresetItem) layer.getOptionMap().get("canvas-preset");
	            	if ( preset.isPremium() ) {
	            		return true;
	            	}
	    		}
	    		   
	        }        	
		}
		return false;
	}
	
}
