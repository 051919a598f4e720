/*
 * Runs once per client tick before explorer navigation and decides whether the rest of the tick
 * may drive the player: true means stop here, and false comes only when a route walk may go on. It
 * keeps the mining cooldowns, the sustain controller and Baritone in step. It swaps a
 * NavigationInput proxy into the player's movement input only while Baritone is not running, and
 * it resets all per-world Explorer state when the world object changes. After that it runs tool
 * transfers, return-step placement and periodic scans, then the pause checks for solver, config,
 * low air, manual input and eating.
 */
package com.ralsato.lootgamesolver.explorer;

import com.ralsato.lootgamesolver.client.BaritoneNavigationBridge;
import com.ralsato.lootgamesolver.config.LootGameSolverConfig;
import com.ralsato.lootgamesolver.explorer.excavation.BlockPlacer;
import com.ralsato.lootgamesolver.explorer.pathfinder.NavigationControlPolicy;
import com.ralsato.lootgamesolver.explorer.pathfinder.NavigationInput;
import com.ralsato.lootgamesolver.explorer.structure.SavedStructureFinder;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.tileentity.TileEntity;

public class ExplorerSessionController {
 /**
  * All working state lives on the shared Explorer, so this controller holds none of its own; room
  * is copied onto explorer and also suppresses scanning further down.
  */
 public boolean checkPreTick(Minecraft m,Explorer explorer,boolean solving,boolean room){
  explorer.roomWorkActive=room;
  // While inventory maintenance runs, Baritone is paused and the proxy's inputs are zeroed so no
  // movement fights the inventory work.
  if(explorer.inventoryMaintenance && m.field_71439_g!=null && m.field_71441_e!=null){
   explorer.baritoneNavigation.setPaused(true);
   if(explorer.navigationInput!=null){explorer.navigationInput.forward=0;explorer.navigationInput.sideways=0;explorer.navigationInput.hop=false;}
   return true;
  }
  // Automatic inventory transfers are allowed only after mining has been
  // idle for a while.  Either Baritone's break latch, explorer's own digging
  // or the physical attack key counts as mining.
  boolean miningNow=(explorer.baritoneCoordinator.active()&&explorer.baritoneCoordinator.breaking)||
   explorer.digging||explorer.returnDigging||
   (m.field_71474_y!=null&&GameSettings.func_100015_a(m.field_71474_y.field_74312_F));
  // The countdown restarts at 30 on every mining tick, so transfers wait until 30 idle ticks in a
  // row have passed.
  if(miningNow)explorer.inventoryMiningCooldownTicks=30;
  else if(explorer.inventoryMiningCooldownTicks>0)explorer.inventoryMiningCooldownTicks--;
  // The camera cooldown is longer, at 40 ticks, and sustain's own mining delay is refreshed at the
  // same time.
  if(miningNow){explorer.miningCameraCooldownTicks=40;explorer.sustain.notifyBlockMined();}
  else if(explorer.miningCameraCooldownTicks>0)explorer.miningCameraCooldownTicks--;
  if(explorer.baritoneCoordinator.active()&&m.field_71439_g!=null&&m.field_71441_e!=null){
   // These checks run every tick while Baritone is active, so explorer can
   // cancel or pause it as soon as any interfering condition appears.
   if(!LootGameSolverConfig.enabled||!LootGameSolverConfig.explorationEnabled||solving){
    explorer.stop(m,solving?"Puzzle in progress":"Exploration disabled");
    return true;
   }
   // Under water with air below 150, Baritone is dropped and the coordinator reset before
   // swimming, so it can't keep pathing downward.
   if(m.field_71439_g.func_70090_H()&&m.field_71439_g.func_70086_ai()<150){
    explorer.baritoneNavigation.stop();
    explorer.baritoneCoordinator.reset();
    if(!explorer.swimToNearestShore(m))explorer.stop(m,"Low Air");
    return true;
   }
   final boolean manualPause=NavigationControlPolicy.hasManualMovement(
    GameSettings.func_100015_a(m.field_71474_y.field_74351_w),
    GameSettings.func_100015_a(m.field_71474_y.field_74368_y),
    GameSettings.func_100015_a(m.field_71474_y.field_74370_x),
    GameSettings.func_100015_a(m.field_71474_y.field_74366_z),
    GameSettings.func_100015_a(m.field_71474_y.field_74311_E),
    GameSettings.func_100015_a(m.field_71474_y.field_74314_A));
   // The checks are menu open, recent damage (hurt timer above zero) and flying.
   final boolean pauseForUserOrHurt=manualPause||m.field_71462_r!=null||
    m.field_71439_g.field_70737_aN>0||m.field_71439_g.field_71075_bZ.field_75100_b;
   if(explorer.baritoneCoordinator.breaking)explorer.sustain.notifyBlockMined();
   // Manual or damage pauses have priority over eating.  Otherwise, give the
   // sustain controller first chance: it can select food, hold use, and keep
   // Baritone paused while food is active or being prepared.
   boolean sustaining=explorer.sustain.busy();
   // While paused by the user or by damage, sustain is ticked only to finish a meal or transfer
   // already in progress, so a new meal never starts during a pause; its moving flag is false
   // while Baritone is breaking.
   if(!pauseForUserOrHurt||sustaining)sustaining=explorer.sustain.tick(m,explorer.walking,!explorer.baritoneCoordinator.breaking);
   explorer.baritoneNavigation.setPaused(pauseForUserOrHurt||sustaining);
   if(pauseForUserOrHurt||sustaining){
    explorer.status=sustaining?"Eating or preparing food":manualPause?"Paused: release movement keys to resume":m.field_71462_r!=null?"Paused: close menu to resume":
     m.field_71439_g.field_70737_aN>0?"Paused after damage":"Paused: land and disable flight to resume";
    return true;
   }
  }else{
   if(explorer.digging||explorer.returnDigging)explorer.sustain.notifyBlockMined();
   explorer.sustain.tick(m,explorer.walking,explorer.walking&&!explorer.digging&&!explorer.returnDigging);
  }
  boolean baritoneActive=explorer.baritoneCoordinator.active()||
   explorer.baritoneNavigation.state()==BaritoneNavigationBridge.State.RUNNING;
  // The original movement input is put back before the coordinator ticks, so Baritone never reads
  // the zeroed proxy.
  if(baritoneActive&&explorer.navigationInput!=null){if(m.field_71439_g!=null&&m.field_71439_g.field_71158_b==explorer.navigationInput)m.field_71439_g.field_71158_b=explorer.navigationInput.original;explorer.navigationInput=null;}
  // A true result means the coordinator handled this tick itself.
  if(explorer.baritoneCoordinator.tick(m,explorer))return true;
  // A completed or abandoned mining task can leave an input key latched.
  if(!explorer.digging&&!explorer.returnDigging)explorer.miningDriver.releaseMiningInput(m,explorer);
  // Recheck after the coordinator: it may have just requested Baritone to begin.
  baritoneActive=explorer.baritoneCoordinator.active()||
   explorer.baritoneNavigation.state()==BaritoneNavigationBridge.State.RUNNING;
  if(explorer.walking&&!baritoneActive&&m.field_71439_g!=null&&explorer.navigationInput==null){
   // This proxy is installed only while Baritone is inactive.  While Baritone
   // is active, it must control movement, sprinting, jumping and sneaking
   // through the normal player input object.
   explorer.navigationInput=new NavigationInput(m.field_71439_g.field_71158_b);
   m.field_71439_g.field_71158_b=explorer.navigationInput;
  }else if(baritoneActive&&explorer.navigationInput!=null){
   if(m.field_71439_g!=null&&m.field_71439_g.field_71158_b==explorer.navigationInput)m.field_71439_g.field_71158_b=explorer.navigationInput.original;
   explorer.navigationInput=null;
  }
  if(explorer.navigationInput!=null){explorer.navigationInput.forward=0;explorer.navigationInput.sideways=0;explorer.navigationInput.hop=false;}
  // The check compares object identity, so reloading the same world also counts as a change.
  if(explorer.world!=m.field_71441_e){
   // On a world change, save the access trail of the old world, stop any
   // running session and reset all per-world state before accepting the new world.
   explorer.sustain.stop(m);
   explorer.persistAccessTrail(true);
   if(explorer.navigationInput!=null||baritoneActive)explorer.stop(m,"World changed");
   if(explorer.savedFinder!=null)explorer.savedFinder.cancel();explorer.savedFinder=null;explorer.world=m.field_71441_e;explorer.target=null;explorer.knownStructure=null;explorer.trail.points.clear();explorer.trail.target=null;explorer.puzzleArrivalPending=false;explorer.puzzleCenter.reset();explorer.movingToPuzzleCenter=false;explorer.puzzleMasterTarget=null;explorer.resumeSearchAfterReturn=false;explorer.planningExistingAccess=false;explorer.existingAccessPlan=null;explorer.returning=false;explorer.returnAvailable=false;explorer.excavationTerrain.clearSupports();
   explorer.roomGeometry.reset();explorer.roomEntryCandidates=null;explorer.activeRoomEntry=null;explorer.roomEntryPlanning=false;explorer.roomEntryCrossing=false;explorer.roomEntrySearchNeedsResume=false;explorer.walkingSearchNeedsResume=false;explorer.chestPitNav.reset();explorer.routeRetryTicks=0;explorer.excavationTerrain.clearToolCache();explorer.walking=false;explorer.route.clear();explorer.search=null;explorer.searching=false;explorer.explorationOriginX=Integer.MIN_VALUE;explorer.explorationOriginZ=Integer.MIN_VALUE;explorer.sessionVisitedChunks.clear();
   // A saved-structure finder is built only for an integrated singleplayer world, reading
   // saves/<world folder>/<dimension folder, if any>/region under the game directory.
   if(explorer.world!=null&&m.func_71356_B()&&m.func_71401_C()!=null){File root=new File(new File(m.field_71412_D,"saves"),m.func_71401_C().func_71270_I());String dim=explorer.world.field_73011_w.getSaveFolder();if(dim!=null)root=new File(root,dim);explorer.savedFinder=new SavedStructureFinder(new File(root,"region"));}
  }
  // Everything below needs a live player and world; the world-change reset above already ran when
  // the world is null.
  if(m.field_71439_g==null||m.field_71441_e==null)return true;

  // The player's current chunk is recorded as visited every tick, whether or
  // not the scanner is running.
  int pcx=(int)Math.floor(m.field_71439_g.field_70165_t)>>4,pcz=(int)Math.floor(m.field_71439_g.field_70161_v)>>4;explorer.markChunkVisited(pcx,pcz,2);
  // A meal or transfer already in progress finishes before anything else runs, even when not
  // walking.
  if(explorer.sustain.busy()){if(explorer.sustain.tick(m,explorer.walking,false)){explorer.status="Eating or preparing food";return true;}}
  // While a tool transfer runs, nothing else may move the player; a failed transfer ends the
  // session, because tools may be left in odd slots.
  if(explorer.toolTransfer.active()){
   explorer.status="Moving tool using inventory screen";
   if(!explorer.toolTransfer.tick(m))explorer.stop(m,"Inventory transfer interrupted; inspect the tool slots");
   return true;
  }
  // Return-step placement blocks the rest of the tick until it places a step or reports failure.
  BlockPlacer.Outcome placeOutcome=explorer.blockPlacer.tick(m,explorer.returning,explorer.route);
  if(placeOutcome==BlockPlacer.Outcome.WAITING){explorer.status="Waiting for return step placement";return true;}
  if(placeOutcome==BlockPlacer.Outcome.FAILED){
   explorer.stop(m,"Could not place a safe return step; add cobblestone or dirt");return true;
  }
  // The tool cache is cleared every 20 ticks, using the counter before this tick's increment
  // below.
  if(explorer.ticks%20==0)explorer.excavationTerrain.clearToolCache();
  // Saved region data is rescanned every 1200 ticks, once a minute at 20 ticks per second.
  if(explorer.ticks%1200==0&&explorer.savedFinder!=null)explorer.savedFinder.rescan();
  // An idle scan runs every 100 ticks only when neither walking nor doing room work.
  explorer.updateRoutePreview(m);if(++explorer.ticks%100==0&&!explorer.walking&&!room)explorer.scan(m);
  // During a walking search a scan runs every 40 ticks; a hit ends the search and clears the route
  // so it is replanned, and a miss restores the previous target that scan may have cleared.
  if(explorer.walking&&explorer.searching&&!room&&explorer.ticks%40==0){TileEntity old=explorer.target;explorer.scan(m);if(explorer.target!=null){explorer.searching=false;explorer.route.clear();}else explorer.target=old;}
  if(!explorer.walking)return true;
  // If the solver opens while explorer owns input, release that control
  // immediately and keep the staged route intact.
  if(solving){explorer.pausedForControl=true;m.field_71439_g.func_70031_b(false);if(m.field_71474_y!=null&&m.field_71474_y.field_151444_V!=null)KeyBinding.func_74510_a(m.field_71474_y.field_151444_V.func_151463_i(),GameSettings.func_100015_a(m.field_71474_y.field_151444_V));explorer.status="Puzzle in progress";return true;}
  if(!LootGameSolverConfig.enabled||!LootGameSolverConfig.explorationEnabled){explorer.stop(m,"Exploration disabled");return true;}
  // This repeats the low-air rule for route walking without Baritone.
  if(m.field_71439_g.func_70090_H()&&m.field_71439_g.func_70086_ai()<150){if(!explorer.swimToNearestShore(m))explorer.stop(m,"Low Air");return true;}
  boolean control=NavigationControlPolicy.hasManualMovement(GameSettings.func_100015_a(m.field_71474_y.field_74351_w),GameSettings.func_100015_a(m.field_71474_y.field_74368_y),GameSettings.func_100015_a(m.field_71474_y.field_74370_x),GameSettings.func_100015_a(m.field_71474_y.field_74366_z),GameSettings.func_100015_a(m.field_71474_y.field_74311_E),GameSettings.func_100015_a(m.field_71474_y.field_74314_A))||m.field_71462_r!=null||m.field_71439_g.field_70737_aN>0||m.field_71439_g.field_71075_bZ.field_75100_b;
  // Manual input, open menus, damage or flight pause the route; otherwise the
  // sustain controller may eat before explorer moves on.
  if(control)return pauseForControl(m,explorer);
  // A meal starts only when the route has steps left and no digging or block selection is under
  // way.
  if(explorer.sustain.tick(m,true,!explorer.route.isEmpty()&&!explorer.digging&&!explorer.returnDigging&&!explorer.blockPlacer.selectingBlock())){explorer.status="Eating or preparing food";return true;}
  // Reached only when walking with no blocker, so the caller may advance the route.
  return false;
 }
 /**
  * Stops sprinting, sets the sprint key back to its physical state, cancels any block breaking and
  * resets mining aim; the status follows the same priority as the Baritone pause: movement keys,
  * then menu, then damage, then flight.
  */
 private boolean pauseForControl(Minecraft m,Explorer explorer){explorer.pausedForControl=true;m.field_71439_g.func_70031_b(false);if(m.field_71474_y!=null&&m.field_71474_y.field_151444_V!=null)KeyBinding.func_74510_a(m.field_71474_y.field_151444_V.func_151463_i(),GameSettings.func_100015_a(m.field_71474_y.field_151444_V));m.field_71442_b.func_78767_c();explorer.miningAim.reset();boolean manualPause=NavigationControlPolicy.hasManualMovement(GameSettings.func_100015_a(m.field_71474_y.field_74351_w),GameSettings.func_100015_a(m.field_71474_y.field_74368_y),GameSettings.func_100015_a(m.field_71474_y.field_74370_x),GameSettings.func_100015_a(m.field_71474_y.field_74366_z),GameSettings.func_100015_a(m.field_71474_y.field_74311_E),GameSettings.func_100015_a(m.field_71474_y.field_74314_A));explorer.status=manualPause?"Paused: release movement keys to resume":m.field_71462_r!=null?"Paused: close menu to resume":m.field_71439_g.field_70737_aN>0?"Paused after damage":"Paused: land and disable flight to resume";return true;}
}
