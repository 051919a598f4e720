/*
 * Keeps the player fed and, when mining has been idle, holding a healing axe while exploring. The
 * session controller drives it through tick, and stop undoes its effects. Food in the hotbar is
 * selected and the use key held; food or an axe only in the main inventory is first moved by an
 * InventoryToolTransfer. The class records the user's slot (restoreSlot) and its own pick
 * (automaticSlot), so stop can hand back the user's slot, while delays set by mining or by manual
 * slot changes hold off axe selection.
 */
package com.ralsato.lootgamesolver.explorer;

import com.ralsato.lootgamesolver.client.storage.InventoryToolTransfer;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.item.EnumAction;
import net.minecraft.item.Item;
import net.minecraft.item.ItemFood;
import net.minecraft.item.ItemStack;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public final class ExplorerSustain {
 private final InventoryToolTransfer transfer=new InventoryToolTransfer();
 /**
  * cooldown throttles new meals and main-inventory axe transfers, while mineDelayTicks and
  * manualDelayTicks count down to zero before any axe selection.
  */
 private boolean eating;private int eatingTicks,restoreSlot=-1,automaticSlot=-1,cooldown,mineDelayTicks,manualDelayTicks,lastObservedSlot=-1;
 public void notifyBlockMined(){mineDelayTicks=50;}
 public boolean busy(){return eating||transfer.active();}
 /**
  * Returns true while it owns input this tick (transfer running, meal started or continuing);
  * routing false means the caller is not routing, so everything is undone.
  */
 public boolean tick(Minecraft m,boolean routing,boolean moving){
  if(m.field_71439_g==null||m.field_71441_e==null||m.field_71442_b==null)return false;
  if(!routing){stop(m);return false;}
  int currentSlot=m.field_71439_g.field_71071_by.field_70461_c;
  // A manual hotbar change is a signal not to retrieve/select a healing axe
  // until that slot is left alone for 40 ticks.  explorer's own automatic hotbar
  // selections are recorded and intentionally exempt from this cooldown.
  // The manual slot also replaces any saved restore slot, so stop leaves the user's choice.
  if(lastObservedSlot>=0&&currentSlot!=lastObservedSlot&&currentSlot!=automaticSlot){manualDelayTicks=40;restoreSlot=-1;}
  lastObservedSlot=currentSlot;
  // Both delays hold off automatic healing axe selection.
  if(manualDelayTicks>0)manualDelayTicks--;
  if(mineDelayTicks>0)mineDelayTicks--;
  // A failed transfer blocks further transfers for 100 ticks; a finished one records the new held
  // slot as automatic, so the later slot-change check does not treat it as manual.
  if(transfer.active()){if(!transfer.tick(m)){cooldown=100;}else if(!transfer.active())automaticSlot=m.field_71439_g.field_71071_by.field_70461_c;return true;}
  if(eating){
   // Eating continues while no menu is open, food is below 20 and at most 80 ticks have passed,
   // with the first two ticks exempt from the item-in-use check so the use can begin; on the 81st
   // tick the eatingTicks<=80 test fails and eating ends.
   boolean canContinue=m.field_71462_r==null&&m.field_71439_g.func_71024_bL().func_75116_a()<20&&++eatingTicks<=80&&(eatingTicks<=2||m.field_71439_g.func_71039_bw());
   if(canContinue){KeyBinding.func_74510_a(m.field_71474_y.field_74313_G.func_151463_i(),true);return true;}
   // After a meal ends, the 20-tick cooldown gives the use key time to settle before another meal.
   releaseUse(m);eating=false;cooldown=20;return false;
  }
  if(cooldown>0)cooldown--;
  // Do not move inventory stacks or hotbar slots while a menu is open or an
  // item is in use.
  if(m.field_71462_r!=null||m.field_71439_g.func_71039_bw())return false;
  // A meal starts at food level 14 or below, or below 20 when the player's other condition check
  // is true.
  boolean eatingState=m.field_71439_g.func_71024_bL().func_75116_a()<=14||(m.field_71439_g.func_70996_bM()&&m.field_71439_g.func_71024_bL().func_75116_a()<20);
  if(eatingState&&cooldown==0){
   int food=findFood(m,0,9);
   if(food<0){
    int hidden=findFood(m,9,36);
    // The current slot is saved before the transfer so stop can return to it.
    if(hidden>=0){if(restoreSlot<0)restoreSlot=m.field_71439_g.field_71071_by.field_70461_c;if(transfer.start(m,hidden))return true;}
   }
   if(food>=0){select(m,food);eating=true;eatingTicks=0;KeyBinding.func_74510_a(m.field_71474_y.field_74313_G.func_151463_i(),true);m.field_71442_b.func_78769_a(m.field_71439_g,m.field_71441_e,m.field_71439_g.func_70694_bm());return true;}
   // With no edible food anywhere, the next search waits 100 ticks.
   cooldown=100;
  }
  if(mineDelayTicks!=0||manualDelayTicks!=0)return false;
  boolean axeSelected=isHealingAxe(m.field_71439_g.field_71071_by.func_70301_a(m.field_71439_g.field_71071_by.field_70461_c));
  if(axeSelected)return false;
  // An axe already in the hotbar is selected at once without waiting for the cooldown.
  for(int i=0;i<9;i++){ItemStack s=m.field_71439_g.field_71071_by.func_70301_a(i);if(isHealingAxe(s)){select(m,i);return false;}}
  if(cooldown!=0)return false;
  // Only the first axe found in the main inventory is tried; the loop breaks even if the transfer
  // did not start.
  for(int i=9;i<36;i++){if(isHealingAxe(m.field_71439_g.field_71071_by.func_70301_a(i))){if(restoreSlot<0)restoreSlot=m.field_71439_g.field_71071_by.field_70461_c;if(transfer.start(m,i))return true;break;}}
  return false;
 }
 /**
  * Slots from s up to e, e not included: 0 to 9 is the hotbar and 9 to 36 the main inventory; a
  * stack must be an edible ItemFood that passes safeFood.
  */
 private static int findFood(Minecraft m,int s,int e){for(int i=s;i<e;i++){ItemStack st=m.field_71439_g.field_71071_by.func_70301_a(i);if(st!=null&&st.field_77994_a>0&&st.func_77973_b() instanceof ItemFood&&st.func_77975_n()==EnumAction.eat&&safeFood(String.valueOf(Item.field_150901_e.func_148750_c(st.func_77973_b())),st.func_77960_j()))return i;}return -1;}
 /** Rejects food whose item ID marks it as harmful or as a golden apple. */
 public static boolean safeFood(String id,int meta){id=id.toLowerCase(Locale.ROOT);if(id.equals("minecraft:golden_apple")||id.equals("minecraft:rotten_flesh")||id.equals("minecraft:spider_eye")||id.equals("minecraft:poisonous_potato")||id.equals("minecraft:chicken")||(id.equals("minecraft:fish")&&meta==3))return false;return!id.contains("poison")&&!id.contains("rotten")&&!id.contains("spider_eye")&&!id.contains("golden_apple");}
 /** Healing axe: matched by the ExtraUtils class name, the registry ID or the unlocalized name. */
 public static boolean isHealingAxe(ItemStack s){if(s==null||s.func_77973_b()==null)return false;String className=s.func_77973_b().getClass().getName();if(className.equals("com.rwtema.extrautils.item.ItemHealingAxe"))return true;String id=String.valueOf(Item.field_150901_e.func_148750_c(s.func_77973_b())).toLowerCase(Locale.ROOT);if(id.contains("healingaxe")||id.contains("healing_axe"))return true;try{String unlocalized=s.func_77973_b().func_77667_c(s);return unlocalized!=null&&(unlocalized.toLowerCase(Locale.ROOT).contains("healingaxe")||unlocalized.toLowerCase(Locale.ROOT).contains("healing_axe"));}catch(Throwable ignored){return false;}}
 /**
  * restoreSlot keeps the first pre-automatic slot across several selections, and the controller is
  * told of the change.
  */
 private void select(Minecraft m,int slot){if(slot==m.field_71439_g.field_71071_by.field_70461_c)return;if(restoreSlot<0)restoreSlot=m.field_71439_g.field_71071_by.field_70461_c;automaticSlot=slot;m.field_71439_g.field_71071_by.field_70461_c=slot;m.field_71442_b.func_78765_e();}
 /**
  * Negative codes are mouse buttons offset by 100, so -99 means button 1; the key is set to its
  * real state so a use key the player is physically holding stays down.
  */
 private static void releaseUse(Minecraft m){int code=m.field_71474_y.field_74313_G.func_151463_i();boolean down=code<0?code>=-100&&code+100<Mouse.getButtonCount()&&Mouse.isButtonDown(code+100):code>0&&code<256&&Keyboard.isKeyDown(code);KeyBinding.func_74510_a(code,down);}
 /**
  * The saved slot is restored only if the automatic pick is still held, so a slot the user chose
  * later is kept.
  */
 public void stop(Minecraft m){if(eating&&m.field_71474_y!=null)releaseUse(m);eating=false;transfer.cancel(m);if(m.field_71439_g!=null&&restoreSlot>=0&&m.field_71439_g.field_71071_by.field_70461_c==automaticSlot){m.field_71439_g.field_71071_by.field_70461_c=restoreSlot;if(m.field_71442_b!=null)m.field_71442_b.func_78765_e();}restoreSlot=-1;automaticSlot=-1;cooldown=0;}
}
