/*
 * Supplies gang details as placeholder text for the placeholder library. Each request looks the
 * player up in the plugin's online-members cache, then reads that member's gang by id from the
 * same cache. The text returned is either a field of that gang or a message from the language
 * file. A key that matches none of the six known names yields null.
 */
package me.elrorex.gangs.expansions;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.elrorex.gangs.Gang;
import me.elrorex.gangs.dataobject.GangUser;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class GangPlaceholder extends PlaceholderExpansion {


    /**
     * With this identifier, a request such as %gang_name% reaches onPlaceholderRequest with params
     * set to "name".
     */
    @Override
    public @NotNull
    String getIdentifier() {
        return "gang";
    }

    @Override
    public @NotNull
    String getAuthor() {
        return "PluginAuthor";
    }

    @Override
    public @NotNull
    String getVersion() {
        return "1.0";
    }

    /**
     * Returning true keeps the expansion registered when the placeholder library reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }


    @Override
    public String onPlaceholderRequest(Player player, String params) {
        // Only the online-members cache is consulted, so a player with no entry there, or no
        // player, is treated as gangless by every placeholder below.
        GangUser member = player == null ? null : Gang.getPlugin().getCacheManager().getOnlineMembers().get(player.getUniqueId());
        // The key is compared ignoring case, so "NAME" and "name" both match.
        if(params.equalsIgnoreCase("name")){
            if(member == null){
                return Gang.getPlugin().getLangYml().getString("PlaceholderAPI.no-gang");
            } else {
                // The gang is fetched from the cache by the member's gang id each time, so a
                // rename shows on the next request.
                return Gang.getPlugin().getCacheManager().getGang(member.getGangId()).getGangName();
            }
        }

        if(params.equalsIgnoreCase("prefix")){
            if(member == null){
                return Gang.getPlugin().getLangYml().getString("PlaceholderAPI.no-gang");
            } else {
                return Gang.getPlugin().getCacheManager().getGang(member.getGangId()).getGangPrefix();
            }
        }

        if(params.equalsIgnoreCase("rank")){
            if(member == null){
                return Gang.getPlugin().getLangYml().getString("PlaceholderAPI.no-rank");
            } else {
                // Ranks must match these lower-case strings exactly; for example "Owner" falls
                // through to the default and gives the no-rank text.
                switch(member.getRank()){
                    case "owner" -> {
                        return Gang.getPlugin().getLangYml().getString("PlaceholderAPI.rank-owner");
                    }
                    case "moderator" -> {
                        return Gang.getPlugin().getLangYml().getString("PlaceholderAPI.rank-moderator");
                    }
                    case "member" -> {
                        return Gang.getPlugin().getLangYml().getString("PlaceholderAPI.rank-member");
                    }
                    default -> {
                        return Gang.getPlugin().getLangYml().getString("PlaceholderAPI.no-rank");
                    }
                }
            }
        }

        if(params.equalsIgnoreCase("pvp")){
            if(member == null){
                return Gang.getPlugin().getLangYml().getString("PlaceholderAPI.no-rank");
            } else {
                 // The stored Boolean is unboxed here, so true selects the pvp-on message and
                 // false the pvp-off message.
                 boolean status = Gang.getPlugin().getCacheManager().getGang(member.getGangId()).getGangFriendlyFire();
                 if(status){
                     return Gang.getPlugin().getLangYml().getString("PlaceholderAPI.pvp-on");
                 } else {
                     return Gang.getPlugin().getLangYml().getString("PlaceholderAPI.pvp-off");
                 }
            }
        }

        if(params.equalsIgnoreCase("owner")){
            if(member == null){
                return Gang.getPlugin().getLangYml().getString("PlaceholderAPI.no-gang");
            } else {
                return Gang.getPlugin().getCacheManager().getGang(member.getGangId()).getGangOwnerName();
            }
        }

        if(params.equalsIgnoreCase("count")){
            if(member == null){
                return Gang.getPlugin().getLangYml().getString("PlaceholderAPI.no-gang");
            } else {
                // String concatenation turns the count into text, so a count of 5 becomes "5".
                return Gang.getPlugin().getCacheManager().getGang(member.getGangId()).getGangMemberCount()+"";
            }
        }

        // We return null if an invalid placeholder (f.e. %someplugin_placeholder3%)
        // was provided
        return null;
    }
}
